/*
 * Splits a credit string into role and name once, at construction; the getters only return the
 * stored fields.
 */
package app.ui;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A person credited in a programme. The credit reads "role:name", or just the name.
 */
public class Person implements Serializable {
    public EpgProgram program;
    public String role;
    public String name;
    public String description = "";
    public String imageUrl;

    public Person(EpgProgram program, String value) {
        this.program = program;
        // A null credit is treated as empty, which gives an empty role and name.
        String credit = value == null ? "" : value.trim();
        int separator = credit.indexOf(':');
        // separator > 0 keeps a leading colon from counting as a role. "Director: Ann Lee" gives
        // role "director" and name "Ann Lee", but ":Ann" gives role "" and name ":Ann".
        if (separator > 0) {
            role = credit.substring(0, separator).trim().toLowerCase();
            name = credit.substring(separator + 1).trim();
        } else {
            role = "";
            name = credit;
        }
    }

    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        return TextUtils.isEmpty(role) ? "" : role;
    }

    public String getDescription() {
        return description;
    }
}
