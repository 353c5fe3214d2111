/*
 * JSON body of the generate call; every value is set once in the constructor, and there are no
 * getters because Gson reads the fields directly.
 */
package com.ai.dalleai.ApiClasses.Model;

/** JSON body of a text-to-image request. */
public class ImageGenerationRequest {
    /**
     * Gson uses these names as JSON keys, so renaming a field changes what the server receives;
     * count is sent as a string.
     */
    private final String packageName, prompt, appVersion, key, count, osName, deviceModel, deviceToken;
    private final boolean premium;
    private final String userToken, language;

    public ImageGenerationRequest(String packageName, String prompt, String appVersion, String key,
                                  String count, String osName, String deviceModel, String deviceToken,
                                  boolean premium, String userToken, String language) {
        this.packageName = packageName;
        this.prompt = prompt;
        this.appVersion = appVersion;
        this.key = key;
        this.count = count;
        this.osName = osName;
        this.deviceModel = deviceModel;
        this.deviceToken = deviceToken;
        this.premium = premium;
        this.userToken = userToken;
        this.language = language;
    }
}
