/*
 * Gson-mapped record whose fields are read from the JSON keys named in their annotations.
 * generateDownloadURL builds a download link from hashid and filename, and passes the signed-in
 * user's email when a session user is held.
 */
package org.telvatix.mobile.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.telvatix.mobile.util.Constant;
import org.telvatix.mobile.util.Libs;

public final class Materi implements Serializable {
    @SerializedName("judul")
    @Expose
    public String judul;
    @SerializedName("keterangan")
    @Expose
    public String keterangan;
    /**
     * Private, and read only by generateDownloadURL.
     */
    @SerializedName("hashid")
    @Expose
    private String hashid;
    @SerializedName("dirName")
    @Expose
    public String dirName;
    @SerializedName("filename")
    @Expose
    public String filename;
    @SerializedName("mime_type")
    @Expose
    public String mime_type;
    @SerializedName("totalPage")
    @Expose
    public String totalPage;
    @SerializedName("permission")
    @Expose
    public String permission;


    /**
     * Appends the suffix that Libs.generateMaterialURL builds to a fixed download path; when
     * Constant.sessionUser is null the email argument is null, so the result depends on who is
     * signed in at call time.
     */
    public final String generateDownloadURL() {
        if (Constant.sessionUser != null) {
            return "https://www.synod.example/materis/unduhjson" + Libs.generateMaterialURL(hashid, filename, Constant.sessionUser.email);
        }
        return "https://www.synod.example/materis/unduhjson" + Libs.generateMaterialURL(hashid, filename, null);
    }
}
