/*
 * Retrofit description of the image server: one JSON text-to-image call, five multipart calls to
 * the same process path, and a category listing. Retrofit resolves each relative path against the
 * base URL of the instance that creates the service. The multipart calls share the key, count,
 * premium and language text parts and return the raw body, so their callers parse the reply
 * themselves.
 */
package com.ai.dalleai.ApiClasses;

import com.ai.dalleai.ApiClasses.Model.GetCategoryResponse;
import com.ai.dalleai.ApiClasses.Model.GetImageOutput;
import com.ai.dalleai.ApiClasses.Model.ImageGenerationRequest;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The image server's calls. Every multipart call names its operation in the "api" part. */
public interface ApiService {
    /**
     * The request object is written to JSON by the instance's Gson converter, and the reply is
     * read into GetImageOutput the same way.
     */
    @POST("generate")
    Call<GetImageOutput> generateImage(@Body ImageGenerationRequest request);

    /**
     * The image travels as a text part holding its URL; since only the api part picks the
     * operation, this signature fits any URL-based operation with no extra fields.
     */
    @Multipart
    @POST("process")
    Call<ResponseBody> processUrl(@Part("image") RequestBody imageUrl, @Part("api") RequestBody api,
                                  @Part("key") RequestBody key, @Part("count") RequestBody count,
                                  @Part("premium") RequestBody premium, @Part("language") RequestBody language);

    @Multipart
    @POST("process")
    Call<ResponseBody> upscaleFile(@Part MultipartBody.Part image, @Part("api") RequestBody api,
                                   @Part("key") RequestBody key, @Part("count") RequestBody count,
                                   @Part("premium") RequestBody premium, @Part("language") RequestBody language,
                                   @Part("scale") RequestBody scale);

    @Multipart
    @POST("process")
    Call<ResponseBody> removeBackgroundFile(@Part MultipartBody.Part image, @Part("api") RequestBody api,
                                            @Part("key") RequestBody key, @Part("count") RequestBody count,
                                            @Part("premium") RequestBody premium, @Part("language") RequestBody language);

    @Multipart
    @POST("process")
    Call<ResponseBody> faceSwapFromUrl(@Part("image") RequestBody imageUrl, @Part("api") RequestBody api,
                                       @Part MultipartBody.Part faceImage,
                                       @Part("key") RequestBody key, @Part("count") RequestBody count,
                                       @Part("premium") RequestBody premium, @Part("language") RequestBody language);

    /**
     * Parts are written in parameter order, so the face file comes before the target file in the
     * body.
     */
    @Multipart
    @POST("process")
    Call<ResponseBody> faceSwapFiles(@Part MultipartBody.Part faceImage, @Part("api") RequestBody api,
                                     @Part MultipartBody.Part image,
                                     @Part("key") RequestBody key, @Part("count") RequestBody count,
                                     @Part("premium") RequestBody premium, @Part("language") RequestBody language);

    @GET("categories")
    Call<List<GetCategoryResponse>> getCategories();
}
