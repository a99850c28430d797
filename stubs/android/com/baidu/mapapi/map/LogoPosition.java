// Plain stand-in for the Baidu map SDK's LogoPosition (a renderer, not rebuilt): the plain map draws no logo.
package com.baidu.mapapi.map;

public enum LogoPosition { logoPostionleftBottom }
