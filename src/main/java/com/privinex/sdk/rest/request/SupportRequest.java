package com.privinex.sdk.rest.request;

/**
 * Body of a support message; offerName and completedDate stay null unless the form asked for them.
 */
public class SupportRequest
{
    public String name;
    public String subject;
    public String email;
    public String message;
    public String offerName;
    public String completedDate;

    @Override
    public String toString()
    {
        // Null fields print as "null", for example offerName=null when the form did not ask for
        // it.
        return "SupportRequest{name=" + name + ", subject=" + subject + ", email=" + email
                + ", message=" + message + ", offerName=" + offerName + ", completedDate=" + completedDate + "}";
    }
}
