/*
 * Reply of the generate call as Gson fills it: status, message and image, exposed through getters
 * only.
 */
package com.ai.dalleai.ApiClasses.Model;

public class GetImageOutput {
    private String status;
    private String msg;
    private String image;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getImage() {
        return image;
    }
}
