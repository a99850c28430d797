// Plain stand-in for the QQ SDK's Tencent (sign-in and share, not rebuilt): the code only declares a field of
// this type and never creates or calls it.
package com.tencent.tauth;

public class Tencent {
}
