// Stand-in for the QQ open SDK (a sign-in/share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.tencent.tauth;

/** A failed QQ request (the stand-in never reports one). */
public class UiError {
}
