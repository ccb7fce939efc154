/*
 * Declares an empty class in the chat package, with no members or behaviour.
 */
package com.weltavan.AdminMyPCP.Admin_Chat;

public class util_AdminChat {
}
