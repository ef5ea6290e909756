/*
 * Links contexts into a chain toward a root and gives each one its own RequestHeaderFiller, built
 * with this context.
 */
package app.ui;

import android.content.Context;

/**
 * A logging context: it may inherit app details from its parent, whose filler holds them, and is
 * valid while it and all its parents are enabled.
 */
public class SessionContext {
    public final Context context;
    public final SessionContext parent;
    public final RequestHeaderFiller details;
    public boolean enabled = true;

    public SessionContext(Context context, SessionContext parent) {
        this.context = context;
        this.parent = parent;
        this.details = new RequestHeaderFiller(this);
    }

    public boolean isValid() {
        // Walks up the chain, so disabling any ancestor invalidates every context below it.
        return enabled && (parent == null || parent.isValid());
    }

    public RequestHeaderFiller getDetails() {
        return details;
    }
}
