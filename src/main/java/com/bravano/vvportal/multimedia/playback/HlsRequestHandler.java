/*
 * Runs a local NanoHTTPD server for one lesson's HLS stream, and serve sends each request to the
 * playlist, key or segment handler by path prefix. setLesson must be called first to set the
 * lesson and its book and company ids; until then every request gets 404. The playlist and key
 * handlers compare request values with those ids and the signed-in user, then read from the HLS
 * database in the lesson's media folder. Any refusal or failure goes through respondNotFound,
 * which also forgets the lesson and the cached playlist, so setLesson must be called again before
 * anything more is served.
 */
package com.bravano.vvportal.multimedia.playback;

import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.k0.RequestSignature;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.h1.a.HlsCache;
import com.bravano.vvportal.multimedia.h1.a.HlsCacheBuilder;
import com.bravano.vvportal.multimedia.h1.a.HlsInfoDao;
import com.bravano.vvportal.util.FilePaths;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HlsRequestHandler extends NanoHTTPD {
    /**
     * The current lesson. Null means nothing is served: every handler checks it first and answers
     * 404.
     */
    private MediaItem2 mediaSource;
    private int bookId;
    private String bookIdentifier;
    private int companyId;
    /**
     * The six decrypted playlist-request fields joined with no separator, stored only after a
     * request passed every check. Paired with cachedPlaylist.
     */
    private String playlistSignature;
    /**
     * The playlist text built for the request recorded in playlistSignature. It is returned as-is
     * when the same fields arrive again.
     */
    private String cachedPlaylist;

    /**
     * The port goes to NanoHTTPD. servePlaylist later reads it back through getListeningPort and
     * hands it to buildPlaylist.
     */
    public HlsRequestHandler(int port) {
        super(port);
    }

    /**
     * fileName is the whole request path. The part after "/vsts/" goes to
     * MediaItem2.decodeParameter with the lesson ids and false, and the result is opened as a file
     * path. An IOException, such as a missing file, is printed and answered with 404, which also
     * clears the lesson.
     */
    private Response serveSegment(IHTTPSession session, String fileName) {
        try {
            if (mediaSource != null) {
                String segmentFileName = fileName.substring("/vsts/".length());
                String key = MediaItem2.decodeParameter(mediaSource.lessonId, bookId, bookIdentifier, companyId, segmentFileName, false);
                // Open file
                FileInputStream fis = new FileInputStream(key);
                // Create response
                Response res = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", fis, fis.available());
                res.addHeader("Access-Control-Allow-Origin", "*");
                res.setChunkedTransfer(true);
                return res;
            } else {
                return respondNotFound();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return respondNotFound();
    }

    /**
     * Returns the key bytes stored in the lesson's HLS database, but only if every header check
     * passes. A missing header makes one of the equals calls throw, and serve turns that into 404.
     */
    private Response serveKey(IHTTPSession session) throws UnsupportedEncodingException {
        if (mediaSource != null) {
            Map<String, String> header = session.getHeaders();
            String signPwd = header.get("signPwd");
            String appuid = header.get("userId");
            String appbid = header.get("bookId");
            // This local shadows the field of the same name, so the field is read as
            // this.bookIdentifier below.
            String bookIdentifier = header.get("bookIdentifier");
            String appCid = header.get("companyId");
            String appCidentify = header.get("companyIdentifier");
            String appcpid = header.get("appCompanyId");
            String appfid = header.get("lessonId");
            String s_id = header.get("s_id");
            // The digest covers the header values in exactly this order. companyId and
            // companyIdentifier feed only the digest, while appCompanyId is the value later
            // compared with the companyId field.
            String actualSignPwd = DemoTool.socialESona(new String[]{
                    appuid, appCid, appCidentify,
                    appbid, bookIdentifier, appfid,
                    appcpid, s_id, "SIGN_SALT_PLACEHOLDER"});
            // signPwd from the request is decoded with decodeParameter (flag true), and the result
            // must equal the digest computed above.
            String expectedSignPwd = MediaItem2.decodeParameter(mediaSource.lessonId, bookId, this.bookIdentifier, companyId, signPwd, true);
            if (!expectedSignPwd.equals(actualSignPwd)) {
                return respondNotFound();
            }
            String s_idValidation = String.valueOf(1490087072);
            if (!s_id.equals(s_idValidation)) {
                return respondNotFound();
            }
            // Each remaining check turns one header into a string comparison with the current
            // state. The first mismatch returns 404.
            String sUserId = String.valueOf(BaseApplication.instance.userInfo.id);
            if (!appuid.equals(sUserId)) {
                return respondNotFound();
            }
            String sBookId = String.valueOf(bookId);
            if (!appbid.equals(sBookId)) {
                return respondNotFound();
            }
            String sBookIdentifier = String.valueOf(this.bookIdentifier);
            if (!bookIdentifier.equals(sBookIdentifier)) {
                return respondNotFound();
            }
            String sAppCompanyId = String.valueOf(companyId);
            if (!appcpid.equals(sAppCompanyId)) {
                return respondNotFound();
            }
            String sLessonId = String.valueOf(mediaSource.lessonId);
            if (!appfid.equals(sLessonId)) {
                return respondNotFound();
            }
            // The database path comes from the book id and the lesson's identifier. servePlaylist
            // derives the same path.
            File publicationKeyFolder = FilePaths.getMediaFolder(bookId, mediaSource.identifier);
            File playerRoomPath = FilePaths.getDatabaseFile(publicationKeyFolder);

            HlsCacheBuilder playerDao = HLSDatabase.getInstance(BaseApplication.instance, playerRoomPath.getAbsolutePath()).getPlayerDao();
            HlsCache playlistInfo = playerDao.getInfo();

            ByteArrayInputStream bais = new ByteArrayInputStream(playlistInfo.key);
            Response res = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", bais, bais.available());
            res.addHeader("Access-Control-Allow-Origin", "*");
            res.setChunkedTransfer(true);
            return res;
        } else {
            return respondNotFound();
        }
    }

    /**
     * X-DT holds a URL-encoded token, decrypted with a cipher key built from X-NO, X-TS, X-APPID
     * and X-UID. The result must parse as JSON, or JSONException reaches serve and becomes 404.
     * The fields are then checked much as in serveKey.
     */
    private Response servePlaylist(IHTTPSession session) throws UnsupportedEncodingException, JSONException {
        if (mediaSource != null) {
            Map<String, String> header = session.getHeaders();
            String dataToken = header.get("X-DT");
            dataToken = URLDecoder.decode(dataToken, "UTF-8");
            String para = header.get("X-NO");
            String timeStamp = header.get("X-TS");
            String appid = header.get("X-APPID");
            String uid = header.get("X-UID");
            String result = DemoTool.socialEJinx(RequestSignature.createCipherKey(para, timeStamp, appid, uid), dataToken);

            JSONObject jsonObject = new JSONObject(result);
            // appid is overwritten with the decrypted value, so the X-APPID header is used only
            // for the cipher key. optString returns an empty string for a missing field, so that
            // field fails its comparison instead of throwing.
            appid = jsonObject.optString("appId");
            String appuid = jsonObject.optString("userId");
            String appbid = jsonObject.optString("bookId");
            String appsid = jsonObject.optString("bookIdentifier");
            String appcid = jsonObject.optString("appCompanyId");
            String appfid = jsonObject.optString("lessonId");

            // Same request parameters as last time: reuse the built playlist
            String signature = appid + appuid + appbid + appsid + appcid + appfid;
            // A cache hit skips the checks below and the database read. It relies on the checks
            // having passed when the signature was stored.
            if (!TextUtils.isEmpty(playlistSignature) &&
                    !TextUtils.isEmpty(cachedPlaylist) &&
                    signature.equals(playlistSignature)) {
                return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", cachedPlaylist);
            }
            // The decrypted appId must equal the same fixed value that serveKey requires of s_id.
            String s_idValidation = String.valueOf(1490087072);
            if (!appid.equals(s_idValidation)) {
                return respondNotFound();
            }
            String sUserId = String.valueOf(BaseApplication.instance.userInfo.id);
            if (!appuid.equals(sUserId)) {
                return respondNotFound();
            }
            String sBookId = String.valueOf(bookId);
            if (!appbid.equals(sBookId)) {
                return respondNotFound();
            }
            String sBookIdentifier = String.valueOf(this.bookIdentifier);
            if (!appsid.equals(sBookIdentifier)) {
                return respondNotFound();
            }
            String sAppCompanyId = String.valueOf(companyId);
            if (!appcid.equals(sAppCompanyId)) {
                return respondNotFound();
            }
            String sLessonId = String.valueOf(mediaSource.lessonId);
            if (!appfid.equals(sLessonId)) {
                return respondNotFound();
            }
            File publicationKeyFolder = FilePaths.getMediaFolder(bookId, mediaSource.identifier);
            File playerRoomPath = FilePaths.getDatabaseFile(publicationKeyFolder);

            HLSDatabase database = HLSDatabase.getInstance(BaseApplication.instance, playerRoomPath.getAbsolutePath());
            HlsCacheBuilder playerDao = database.getPlayerDao();
            HlsInfoDao hlsInfoDao = database.getSegmentDao();
            HlsCache playlistInfo = playerDao.getInfo();
            // The segment rows are attached to the playlist info before it is built, so
            // buildPlaylist works from both tables.
            playlistInfo.setSegments(hlsInfoDao.getAll());
            String playlist = playlistInfo.buildPlaylist(mediaSource.lessonId, bookId, bookIdentifier, companyId, getListeningPort(), publicationKeyFolder);

            // Cached only here, after every check passed and the playlist was built.
            playlistSignature = signature;
            cachedPlaylist = playlist;
            return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", playlist);
        } else {
            return respondNotFound();
        }
    }

    /**
     * Every refusal also resets state. After one rejected request, even a request that matches the
     * cached playlist gets 404 until setLesson runs again.
     */
    private Response respondNotFound() {
        playlistSignature = null;
        cachedPlaylist = null;
        mediaSource = null;
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
    }

    /**
     * Only the URI path is matched, so a query string does not matter. Matching is by prefix, so
     * "/vst.m3u8" followed by anything also reaches the playlist handler. Any exception, such as a
     * decoding error, is logged and answered with 404.
     */
    @Override
    public Response serve(IHTTPSession session) {
        try {
            URI uri = URI.create(session.getUri());
            String uriPath = uri.getPath();
            if (uriPath.startsWith("/vst.m3u8")) {
                return servePlaylist(session);
            } else if (uriPath.startsWith("/vsi.key")) {
                return serveKey(session);
            } else if (uriPath.startsWith("/vsts/")) {
                return serveSegment(session, uriPath);
            } else {
                return respondNotFound();
            }
        } catch (Exception e) {
            LogFiles.logError(e);
            return respondNotFound();
        }
    }

    /**
     * Leaves the cached playlist alone. The cache key includes the decrypted lesson id, so a
     * request for the new lesson does not match an old signature.
     */
    public void setLesson(MediaItem2 mediaSource, int bookId, String bookIdentifier, int companyId) {
        this.mediaSource = mediaSource;
        this.bookId = bookId;
        this.bookIdentifier = bookIdentifier;
        this.companyId = companyId;
    }
}
