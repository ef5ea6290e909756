/*
 * A content item of type PERSON holding name parts and age as plain strings, with getters and a
 * combined display name.
 */
package app.ui;

import java.io.Serializable;

public class PersonInfo extends ContentItem2 implements Serializable {

    public String firstName;
    public String lastName;
    public String middleName;
    public String age;

    public PersonInfo(String firstName, String lastName, String middleName, String age) {
        super(ContentType.PERSON);
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.age = age;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getAge() {
        return age;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * First, middle and last name, those that are given, joined by spaces.
     */
    public String getDisplayName() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{firstName, middleName, lastName}) {
            // Parts that are null or blank are skipped, and the rest are trimmed. For example,
            // "Ann", null and " Lee " give "Ann Lee", and all-blank parts give an empty string.
            if (part != null && !part.trim().isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(part.trim());
            }
        }
        return sb.toString();
    }
}
