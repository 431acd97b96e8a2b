package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the support library's notification builder, under the shrunk name the service
 * calls. It hands each call on to android.app.Notification.Builder.
 */
public class az {
    private final Notification.Builder builder;

    public az(Context context) {
        builder = new Notification.Builder(context);
    }

    /** The content intent. */
    public az a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** The small icon. */
    public az a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** The ticker text. */
    public az c(CharSequence text) {
        builder.setTicker(text);
        return this;
    }

    /** The time shown. */
    public az a(long when) {
        builder.setWhen(when);
        return this;
    }

    /** Whether a tap removes it. */
    public az a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** The title. */
    public az a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** The text. */
    public az b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        return builder.build();
    }
}
