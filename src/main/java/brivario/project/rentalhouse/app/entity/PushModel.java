/*
 * Holds the title, content and Intent of one push notification, set once in the constructor and
 * read through getters; there are no setters, so the values stay fixed.
 */
package brivario.project.rentalhouse.app.entity;

import android.content.Intent;

/**
 * Push message to show as a notification that opens intent.
 */
public class PushModel {

    private String title;
    private String content;
    private Intent intent;

    public PushModel(String title, String content, Intent intent) {
        this.title = title;
        this.content = content;
        this.intent = intent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Intent getIntent() {
        return intent;
    }
}
