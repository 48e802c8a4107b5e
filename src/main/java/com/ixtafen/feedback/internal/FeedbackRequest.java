/*
 * Collects the fields of one feedback submission and turns them into an OkHttp multipart form
 * body. The constructor fixes the app, device and locale values from the Context. The feedback
 * type, description and contact are set later through chained setters or the public fields, and
 * attachments are added to the public list. build needs a type, and sends description, contact and
 * files only when that type starts with "others".
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class FeedbackRequest {

    public final List<Attachment> attachments = new ArrayList<>();
    public final String appId;
    public final String appVersion;
    public final String device;
    public final String country;
    public final String language;
    public final String packageId;
    public String feedbackType;
    public String desc;
    public String contact;

    public FeedbackRequest(
        @NonNull Context context,
        @NonNull String appId,
        @NonNull String appVersion
    ) {
        this.appId = Objects.requireNonNull(appId);
        this.appVersion = Objects.requireNonNull(appVersion);
        this.device = Build.MODEL;
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = null;

        // On API 24 and later, the first entry of the locale list wins. On older versions, or with
        // an empty list, the older single configuration.locale is used.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            if(!localeList.isEmpty()) {
                locale = localeList.get(0);
            }
        }
        if(locale == null) {
            locale = configuration.locale;
        }

        // An en-US locale gives country "US" and language "en"; a locale without a region gives an
        // empty country.
        this.country = locale.getCountry();
        this.language = locale.getLanguage();
        this.packageId = context.getPackageName();
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @Nullable
    public String getDesc() {
        return desc;
    }

    @Nullable
    public String getFeedbackType() {
        return feedbackType;
    }

    @NonNull
    public List<Attachment> getAttachments() {
        return attachments;
    }

    @NonNull
    public FeedbackRequest setFeedbackType(@NonNull String feedbackType) {
        this.feedbackType = feedbackType;
        return this;
    }

    @NonNull
    public FeedbackRequest setContact(@Nullable String contact) {
        this.contact = contact;
        return this;
    }

    @NonNull
    public FeedbackRequest setDesc(@Nullable String desc) {
        this.desc = desc;
        return this;
    }

    @NonNull
    public RequestBody build() {
        // A JSON object built by string concatenation: language, package_id, and system_version as
        // "Android " followed by the release string.
        String details = "{"
                + "\"language\": \"" + language + "\", "
                + "\"package_id\": \"" + packageId + "\", "
                + "\"system_version\": \"Android " + android.os.Build.VERSION.RELEASE + "\""
                + "}";
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_id", appId)
                .addFormDataPart("app_version", appVersion)
                .addFormDataPart("feedback_type_id", Objects.requireNonNull(feedbackType))
                .addFormDataPart("device", device)
                .addFormDataPart("country", country)
                .addFormDataPart("details", details);

        // Description, contact and screenshots are only sent for the "others" types
        if(!feedbackType.startsWith("others")) {
            return builder.build();
        }

        // Null values are left out, while empty strings are still sent.
        putIfNotNull(builder, "feedback_desc", desc);
        putIfNotNull(builder, "contact", contact);

        for(Attachment attachment : attachments) {
            builder.addFormDataPart(
                "files",
                attachment.name,
                RequestBody.create(attachment.file, MediaType.get("image/*"))
            );
        }

        return builder.build();
    }

    public static void putIfNotNull(MultipartBody.Builder builder, String key, String value) {
        // Skips the part entirely rather than sending an empty value.
        if(value == null) return;

        builder.addFormDataPart(key, value);
    }

    /**
     * Pairs an upload filename with a file on disk; both are required at construction.
     */
    public static final class Attachment {
        @NonNull
        public final String name;

        @NonNull
        public final File file;

        public Attachment(@NonNull String name, @NonNull File file) {
            this.name = Objects.requireNonNull(name);
            this.file = Objects.requireNonNull(file);
        }
    }
}
