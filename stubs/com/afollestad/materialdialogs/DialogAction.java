// Stand-in for the material-dialogs 0.9.x API as this app calls it; written from the callers.
package com.afollestad.materialdialogs;

/** The dialog button that was pressed. */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
