/*
 * Callback that Send_Email_Dialogue invokes with an email that passed validation.
 */
package com.weltavan.Ancillary_Coverages;

public interface Send_CustomerLink {
     void sendlink(String strEmail);
}
