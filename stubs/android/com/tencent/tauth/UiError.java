// Plain stand-in for the QQ SDK's UiError (sign-in and share, not rebuilt): the code reads none of its fields.
package com.tencent.tauth;

public class UiError {
}
