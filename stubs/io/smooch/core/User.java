// Stand-in for the Smooch SDK's User (io.smooch:core), written for this project because no registry
// serves the SDK. The current user is replaced by Smooch.login (a different user) and Smooch.logout;
// its user id is null while nobody is logged in.
package io.smooch.core;

public class User {

    private static volatile User currentUser = new User(null);

    private final String userId;
    private String firstName;
    private String lastName;
    private String email;

    private User(String userId) {
        this.userId = userId;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    static void setCurrentUser(String userId) {
        currentUser = new User(userId);
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
