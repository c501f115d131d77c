/*
 * Names the Instagram permission strings a login can request, for collecting into the scopes array
 * a login button sends.
 */
package instagram.utils;

public class InstagramKitLoginScope {

    public static String BASIC = "basic";
    public static String PUBLIC_ACCESS = "public_content";
    public static String FOLLOWER_LIST = "follower_list";
    public static String COMMENTS = "comments";
    public static String RELATIONSHIP = "relationships";
    public static String LIKES = "likes";

}
