package app.auth;

/**
 * Holds a location together with a component name and optional detail text.
 */
public class ComponentInfo {
    String location;
    String detail;
    String component;

    /**
     * Parses the component text: a leading "Application " is stripped, the first word
     * becomes the component and the text after the first space becomes the detail.
     * If the component text is null, nothing is stored.
     * @param location the location
     * @param component the component text
     * @throws NullPointerException if the given location is null
     */
    public ComponentInfo(String location, String component) {
        if (location == null) {
            throw new NullPointerException("location");
        } else {
            if (component != null) {
                // Only one leading prefix is removed, and only when it ends in a space.
                if (component.startsWith("Application ")) {
                    component = component.substring("Application ".length());
                }

                this.location = location;
                this.detail = null;
                // 32 is the space character, and only the first space splits the text. For
                // example, "Application Foo bar baz" gives component "Foo" and detail "bar baz".
                int i = component.indexOf(32);
                if (i == -1) {
                    this.component = component;
                } else {
                    this.component = component.substring(0, i);
                    ++i;
                    // A trailing space leaves the detail null: "Foo " gives component "Foo" with
                    // no detail.
                    if (component.length() > i) {
                        this.detail = component.substring(i);
                    }
                }
            }
        }
    }

    /**
     * Returns the text after the component name.
     * @return the detail, or null if there is none
     */
    public String getDetail() {
        return this.detail;
    }

    /**
     * Returns the component name.
     * @return the component name
     */
    public String getComponent() {
        return this.component;
    }

    /**
     * Returns the location.
     * @return the location
     */
    public String getLocation() {
        return this.location;
    }

    @Override
    public String toString() {
        // A missing detail prints as the text "null".
        return String.format("%s: %s: %s %s", super.toString(), this.location, this.component, this.detail);
    }
}
