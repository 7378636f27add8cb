/*
 * Serializable model that carries a book's catalog record and, in the same class, app-wide info,
 * the signed-in user's profile and the reader look. saveProfile and loadSettings gather values
 * from UserProfile and AppSettings and hand them to BaseApplication.instance.appInfo through
 * update calls whose argument lists match this class's two update overloads, which copy them field
 * by field. Getters turn int codes into booleans, and isValid, companyIdNumber and appIdNumber
 * read string ids that stay "-1" or empty until the app info arrives. setMenuItems keeps menuItems
 * and hasSpecial consistent.
 */
package com.bravano.vvportal.model;

import android.os.Build;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.profile.UserProfile;
import com.bravano.vvportal.util.ListUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so every element held in the lists, and the
 * Progress, must also be Serializable or writing the object fails.
 */
public class BookDetail implements Serializable {
    public String bookId;

    public int bookType;
    public int orgType;
    public int schoolType;
    public String code;

    /**
     * init always sets this to 2.
     */
    public int source;
    public String title;
    public String author;
    public String categoryName;
    public String introduction;

    public int rank ;
    public int year;
    public int fileSize;
    public int versionCode;

    public int pageCount;
    public int pageMode;
    public int status;
    public int category;
    public int isFree;
    public int likeCount;
    public int viewCount;

    public String bookUrl;
    public String bookDir;
    public String filePath;
    /**
     * level and url are also written by setInfo.
     */
    public int level;
    public String url;

    /**
     * Set by setInfo and by the profile update; the call that runs last wins.
     */
    public String token;


    /**
     * Written by both init and setInfo; the later call decides.
     */
    public String lang;
    public String sign;
    public String pagePath;


    public int state;
    public String publisher;
    public String isbn;
    public String pagePath2;
    public String note;
    public String label;
    public String tag;
    public String memo;

    public String resourceUrl;
    public String resourceDir;

    public int format;
    public String extra;

    public List<UserProfile.SubItem> subItems;
    public List<UserProfile.Attachment> attachments;
    /**
     * Stored together with the attachments by setAttachments.
     */
    public UserProfile.Progress progress;
    public List<UserProfile.MenuItem2> menuItems;
    /**
     * Only setMenuItems computes this; it stays false until that runs.
     */
    public boolean hasSpecial;

    /**
     * Private; assigns arguments to their fields, except that source is fixed at 2, filePath is
     * made absolute and status goes through setStatus.
     */
    private void init(int status, int bookType, int orgType, int schoolType, int cacheVersion, String code,
                      String title, int pageCount, String author, int rank, String publisher, int year, String isbn, int fileSize,
                      int versionCode, int viewCount, int likeCount, int state, int pageMode, String lang, int category,
                      String categoryName, int isFree, String introduction, int isPurchased, int isOpen, int hidden, int vip,
                      String description, String bookUrl, String bookDir, String extra, int format, int kind, String bookId,
                      String filePath, String thumb, String cover, int kindFlag) {

        this.format = format;

        this.kind = kind;
        this.bookId = bookId;
        // The path is made absolute under the app files directory: filesDir "/files" and "b/1.pdf"
        // give "/files/b/1.pdf".
        this.filePath = BaseApplication.instance.appInfo.filesDir + "/" + filePath;
        this.thumb = thumb;
        this.cover = cover;
        this.description = description;
        this.kindFlag = kindFlag;
        this.bookDir = bookDir;
        this.bookUrl = bookUrl;
        this.hidden = hidden;
        this.vip = vip;
        this.isOpen = isOpen;
        this.isPurchased = isPurchased;
        this.isFree = isFree;
        this.introduction = introduction;
        this.category = category;
        this.categoryName = categoryName;
        this.lang = lang;
        this.pageMode = pageMode;
        // Goes through setStatus, as the profile update does, so both paths share whatever
        // setStatus does.
        setStatus(status);
        this.state = state;

        this.bookType = bookType;
        this.orgType = orgType;
        this.schoolType = schoolType;
        this.code = code;
        // Every object built through init reports source 2, whatever the arguments.
        this.source = 2;
        this.title = title;
        this.pageCount = pageCount;
        this.author = author;
        this.rank = rank;
        this.publisher = publisher;
        this.year = year;
        this.isbn = isbn;
        this.fileSize = fileSize;
        this.versionCode = versionCode;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Overwrites lang, level, url and token, including values written earlier by init or by the
     * profile update.
     */
    public void setInfo(int level, String url, String token, String lang) {
        this.token = token;
        this.level = level;
        this.url = url;
        this.lang = lang;
    }

    /**
     * Copies the profile into the app info in the update's parameter order; many neighbouring
     * parameters share a type (int or String), so swapping two of them still compiles. A null
     * userProfile throws NullPointerException.
     */
    public void saveProfile(UserProfile userProfile) {
        BaseApplication.instance.appInfo.update(userProfile.authLevel, userProfile.credits, userProfile.points, userProfile.totalCount,
                userProfile.doneCount, userProfile.nationality, userProfile.address, userProfile.orgId, userProfile.orgName,
                userProfile.cityId, userProfile.cityName, userProfile.level, userProfile.title, userProfile.courseCount,
                userProfile.bookCount, userProfile.videoCount, userProfile.examCount, userProfile.pageCount, userProfile.rank,
                userProfile.url, userProfile.noteCount, userProfile.summary, userProfile.sortIndex, userProfile.remark, userProfile.roleId,
                userProfile.gender, userProfile.classId, userProfile.grade, userProfile.token, userProfile.schoolName,
                userProfile.schoolCode, userProfile.region, userProfile.loginType, userProfile.status, userProfile.avatarUrl,
                userProfile.email, userProfile.phone, userProfile.nickname, userProfile.userId
        );
    }

    public void setDescription(String description) {

    }

    public void setPaths(String resourceUrl, String resourceDir, String extra) {
        this.resourceUrl = resourceUrl;
        this.resourceDir = resourceDir;
        this.extra = extra;
    }

    public void setSubItems(List<UserProfile.SubItem> list) {
        this.subItems = list;
    }

    /**
     * Replaces both together; passing null for either one clears it.
     */
    public void setAttachments(List<UserProfile.Attachment> attachments, UserProfile.Progress progress) {
        this.attachments = attachments;
        this.progress = progress;
    }

    /**
     * True only for kind 1.
     */
    public boolean isVisible() {
        return kind == 1;
    }

    public void setPagePath(String path) {
        this.pagePath = path;
    }

    /**
     * The menu is stored first and then checked, so hasSpecial always reflects the list actually
     * kept.
     */
    public void setMenuItems(List<UserProfile.MenuItem2> menuItems) {
        this.menuItems = menuItems;

        // The negated ListUtils.isNotEmpty sends both null and an empty list to the built default
        // menu.
        if (!ListUtils.isNotEmpty(this.menuItems)) {
            this.menuItems = UserProfile.MenuItem2.buildMenu();
        }

        // Reset on every call, then set when the special menu is enabled and any item has menuId
        // 15: ids 3 and 15 give true, while ids 3 and 4, or a disabled setting, give false.
        hasSpecial = false;
        if (CommonUtils.isSpecialMenuEnabled() && ListUtils.isNotEmpty(this.menuItems)) {
            for (UserProfile.MenuItem2 item : this.menuItems) {
                if (item.menuId == 15) {
                    hasSpecial = true;
                }
            }
        }

    }

    public boolean isFree() {
        return isFree == 1;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Set only by init.
     */
    private int isPurchased;

    public boolean isPurchased() {
        return isPurchased == 1;
    }

    public int hidden;

    public boolean isHidden() {
        return hidden == 1;
    }

    /**
     * Set only by init.
     */
    private int kindFlag;
    /**
     * Compares with 2, unlike the flags around it, which compare with 1.
     */
    public boolean isSecondKind() {
        return kindFlag==2;
    }

    public int vip;
    public boolean isVip() {
        return vip == 1;
    }

    /**
     * Each state check compares one exact value, so a state outside 1-3 makes all three false.
     */
    public boolean isStateOne() {
        return state == 1;
    }

    public boolean isStateTwo() {
        return state == 2;
    }

    public boolean isStateThree() {
        return state == 3;
    }

    public int isOpen;
    public boolean isOpen() {
        return isOpen == 1;
    }

    public int cacheVersion;
    public int kind;
    public String cover;
    public String summary;
    public String thumb;
    public String description;
    /**
     * Reads every reader setting from AppSettings and passes them to the app info's reader-look
     * update; the order must follow that method's parameters, because most are ints and a swap
     * would still compile.
     */
    public void loadSettings() {
        final int TEXT_SIZE = AppSettings.getTextSize();
        final int VIEWER_TITLE_COLOR_SELECTED = AppSettings.getViewerTitleColorSelected();
        final int VIEWER_TITLE_COLOR_UNSELECTED = AppSettings.getViewerTitleColorUnselected();
        final int VIEWER_TITLE_COLOR = AppSettings.getViewerTitleColor();
        final int READ_COLOR_BACKGROUND = AppSettings.getReadColorBackground();
        final String READ_COLOR_TEXT = AppSettings.getReadColorText();
        final String WORD_COLOR_BACKGROUND_INVALID = AppSettings.getWordColorBackgroundInvalid();
        final int WORD_COLOR_BACKGROUND_VALID_SELECTED = AppSettings.getWordColorBackgroundValidSelected();
        final String WORD_COLOR_BACKGROUND_VALID_UNSELECTED = AppSettings.getWordColorBackgroundValidUnselected();
        final int WORD_COLOR_TEXT_INVALID = AppSettings.getWordColorTextInvalid();
        final String WORD_COLOR_TEXT_VALID = AppSettings.getWordColorTextValid();
        final int WORD_MAXIMUM = AppSettings.getWordMaximum();

        final String CSS_READY_SELECT = AppSettings.getCssReadySelect();
        final int DOT_COLOR_READY = AppSettings.getDotColorReady();
        final int DOT_COLOR_PENDING = AppSettings.getDotColorPending();
        final int BG_COLOR_MENU = AppSettings.getBgColorMenu();
        final int COLOR_MENU_TEXT = AppSettings.getColorMenuText();
        final int MENU_HIGHLIGHT_NOTE_COLOR = AppSettings.getMenuHighlightNoteColor();
        final int MENU_HIGHLIGHT_INDEX_COLOR = AppSettings.getMenuHighlightIndexColor();
        final String TOC_COLOR_BACKGROUND = AppSettings.getTocColorBackground();
        final int TOC_COLOR_BACKGROUND_SAMPLE = AppSettings.getTocColorBackgroundSample();
        final String TOC_COLOR_TEXT = AppSettings.getTocColorText();

        final int TOC_COLOR_TEXT_SAMPLE = AppSettings.getTocColorTextSample();
        final String COLOR_DICTIONARY_MASK = AppSettings.getColorDictionaryMask();
        final int COLOR_DICTIONARY_MASK_SAMPLE = AppSettings.getColorDictionaryMaskSample();
        final int COLOR_DICT_TEMPLATE_WINDOW_BG = AppSettings.getColorDictTemplateWindowBg();
        final int COLOR_DICT_TEMPLATE_BG = AppSettings.getColorDictTemplateBg();
        final int COLOR_DICT_TEMPLATE_DIV = AppSettings.getColorDictTemplateDiv();

        // The locals hold the first 28 of the 39 arguments; the last eleven are read inline in the
        // argument list.
        BaseApplication.instance.appInfo.update(
                TEXT_SIZE,
                VIEWER_TITLE_COLOR_SELECTED,
                VIEWER_TITLE_COLOR_UNSELECTED,
                VIEWER_TITLE_COLOR,
                READ_COLOR_BACKGROUND,
                READ_COLOR_TEXT,
                WORD_COLOR_BACKGROUND_INVALID,
                WORD_COLOR_BACKGROUND_VALID_SELECTED,
                WORD_COLOR_BACKGROUND_VALID_UNSELECTED,
                WORD_COLOR_TEXT_INVALID,
                WORD_COLOR_TEXT_VALID,
                WORD_MAXIMUM,

                CSS_READY_SELECT,
                DOT_COLOR_READY,
                DOT_COLOR_PENDING,
                BG_COLOR_MENU,
                COLOR_MENU_TEXT,
                MENU_HIGHLIGHT_NOTE_COLOR,
                MENU_HIGHLIGHT_INDEX_COLOR,
                TOC_COLOR_BACKGROUND,
                TOC_COLOR_BACKGROUND_SAMPLE,
                TOC_COLOR_TEXT,

                TOC_COLOR_TEXT_SAMPLE,
                COLOR_DICTIONARY_MASK,
                COLOR_DICTIONARY_MASK_SAMPLE,
                COLOR_DICT_TEMPLATE_WINDOW_BG,
                COLOR_DICT_TEMPLATE_BG,
                COLOR_DICT_TEMPLATE_DIV,

                AppSettings.getRewardEnvelopeColor(),

                AppSettings.getRecordColor(),

                AppSettings.getTypefaceValue(),
                AppSettings.getColorDictionaryWindowHeader(),
                AppSettings.getColorDictionaryWindowContent(),
                AppSettings.getColorDictionaryWindowDictionaryName(),
                AppSettings.getColorDictionaryWindowConstrainedScrollView(),
                AppSettings.getColorSlipTableView(),
                AppSettings.getColorSlipTableViewSelected(),
                AppSettings.getColorExamSkipBorder(),

                AppSettings.getDictCharacterRomanColor()

                );
    }

    public boolean hasSpecial() {
        return hasSpecial;
    }

    // ---- app info (BaseApplication.appInfo): set at start by BaseApplication, then filled by name
    // from the server's "app/info" record (JsonModels) ----

    /** appType of an app built on one series, whose series page is the start page. */
    public static final int APP_TYPE_SERIES = 4;

    public String packageName;
    public int clientType;
    /** Device model and OS release, as the statistics report it (DT). */
    public String deviceType;
    /** The OS release, as the statistics report it (DV). */
    public String deviceVersion = Build.VERSION.RELEASE;
    public String versionName;
    public String previousVersion;
    public String hardwareId;
    /** When the app was first started (ms, as text). */
    public String firstLaunchTime;
    /** The app's files directory; book files are kept under it. */
    public String filesDir;
    /** The statistics session: baseId + "_" + its start time in ms. */
    public String sessionId;
    /** "-1" until the app info arrives; session ids built before that are renewed. */
    public String baseId;

    /** "-1" or empty while the app info has not arrived. */
    public String companyId;
    public String appId;
    public String companyIdentifier;
    public String appKey;
    /**
     * isTopLevel compares this with APP_TYPE_SERIES; any other value leaves isTopLevel false.
     */
    public int appType;
    public String serverUrl;
    public String baseUrl;
    public String staticServerUrl;
    public String resourceHost;
    /** Statistics header values (AC, AM, AR, DTT). */
    public String appChannel;
    public String appModel;
    public String appRelease;
    public String deviceTypeText;
    /** Statistic saves after which they are uploaded. */
    public int uploadThreshold;

    /** The home title bar: text and image, and whether it shows the second-channel button (1). */
    public String titleText;
    public String titleImage;
    public int secondChannel;
    /** Page ids of the recommend and discover pages, the micro library root and the app's series. */
    public int recommendChannelId;
    public int categoryId;
    public int rootId;
    public int seriesId;
    public int seriesType;
    public int seriesCompanyId;

    public String coinName;
    public String currencyUnit;
    /** 1: coins can be bought (recharge). */
    public int rechargeMode;
    /** 1: study points are counted and offset prices. */
    public int pointMode;
    /** 2: service pages open in the outside browser. */
    public int browserMode;
    /** 1: the title bar shows the message / scan button. */
    public int msgSwitch;
    public int scanSwitch;
    /** 1: the personal page lists the study records. */
    public int menu12Flag;
    /** Feature flags, 1 = on. */
    public int babyFlag;
    public int classroomFlag;
    public int studentInfoFlag;
    public int recentVisitFlag;
    /** 1: a WeChat sign-in may skip binding a phone. */
    public int skipBindPhoneFlag;

    public String agreementUrl;
    public String privacyUrl;
    public String vipAgreementUrl;
    /** The privacy agreement the user must accept before using the app. */
    public String agreePrivacyUrl;
    public String vipUrl;
    public String vipImageUrl;
    public String vipLogoUrl;
    public String feedbackUrl;
    public String studyReportUrl;
    public String studyPointUrl;

    // The signed-in user's profile, copied by saveProfile (level, title, pageCount, rank, url,
    // summary, token and status are the fields above).
    public int authLevel, credits, points, totalCount, doneCount;
    public String nationality, address;
    public int orgId;
    public String orgName;
    public int cityId;
    public String cityName;
    public int courseCount, bookCount, videoCount, examCount;
    public int noteCount, sortIndex;
    public String remark;
    public int roleId, gender, classId, grade;
    public String schoolName, schoolCode, region;
    public int loginType;
    public String avatarUrl, email, phone, nickname;
    public int userId;

    // The reader look, copied from AppSettings by loadSettings.
    public int textSize, viewerTitleColorSelected, viewerTitleColorUnselected, viewerTitleColor, readColorBackground;
    public String readColorText, wordColorBackgroundInvalid;
    public int wordColorBackgroundValidSelected;
    public String wordColorBackgroundValidUnselected;
    public int wordColorTextInvalid;
    public String wordColorTextValid;
    public int wordMaximum;
    public String cssReadySelect;
    public int dotColorReady, dotColorPending, bgColorMenu, colorMenuText, menuHighlightNoteColor, menuHighlightIndexColor;
    public String tocColorBackground;
    public int tocColorBackgroundSample;
    public String tocColorText;
    public int tocColorTextSample;
    public String colorDictionaryMask;
    public int colorDictionaryMaskSample, colorDictTemplateWindowBg, colorDictTemplateBg, colorDictTemplateDiv;
    public int rewardEnvelopeColor, recordColor;
    public String typefaceValue;
    public int colorDictionaryWindowHeader, colorDictionaryWindowContent, colorDictionaryWindowDictionaryName,
            colorDictionaryWindowConstrainedScrollView, colorSlipTableView, colorSlipTableViewSelected,
            colorExamSkipBorder, dictCharacterRomanColor;

    /** Keeps the signed-in user's profile with the app info. */
    public void update(int authLevel, int credits, int points, int totalCount, int doneCount, String nationality,
                       String address, int orgId, String orgName, int cityId, String cityName, int level, String title,
                       int courseCount, int bookCount, int videoCount, int examCount, int pageCount, int rank, String url,
                       int noteCount, String summary, int sortIndex, String remark, int roleId, int gender, int classId,
                       int grade, String token, String schoolName, String schoolCode, String region, int loginType,
                       int status, String avatarUrl, String email, String phone, String nickname, int userId) {
        this.authLevel = authLevel;
        this.credits = credits;
        this.points = points;
        this.totalCount = totalCount;
        this.doneCount = doneCount;
        this.nationality = nationality;
        this.address = address;
        this.orgId = orgId;
        this.orgName = orgName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.level = level;
        this.title = title;
        this.courseCount = courseCount;
        this.bookCount = bookCount;
        this.videoCount = videoCount;
        this.examCount = examCount;
        this.pageCount = pageCount;
        this.rank = rank;
        this.url = url;
        this.noteCount = noteCount;
        this.summary = summary;
        this.sortIndex = sortIndex;
        this.remark = remark;
        this.roleId = roleId;
        this.gender = gender;
        this.classId = classId;
        this.grade = grade;
        this.token = token;
        this.schoolName = schoolName;
        this.schoolCode = schoolCode;
        this.region = region;
        this.loginType = loginType;
        setStatus(status);
        this.avatarUrl = avatarUrl;
        this.email = email;
        this.phone = phone;
        this.nickname = nickname;
        this.userId = userId;
    }

    /** Keeps the reader look (colours as AppSettings gives them) with the app info. */
    public void update(int textSize, int viewerTitleColorSelected, int viewerTitleColorUnselected, int viewerTitleColor,
                       int readColorBackground, String readColorText, String wordColorBackgroundInvalid,
                       int wordColorBackgroundValidSelected, String wordColorBackgroundValidUnselected,
                       int wordColorTextInvalid, String wordColorTextValid, int wordMaximum, String cssReadySelect,
                       int dotColorReady, int dotColorPending, int bgColorMenu, int colorMenuText,
                       int menuHighlightNoteColor, int menuHighlightIndexColor, String tocColorBackground,
                       int tocColorBackgroundSample, String tocColorText, int tocColorTextSample,
                       String colorDictionaryMask, int colorDictionaryMaskSample, int colorDictTemplateWindowBg,
                       int colorDictTemplateBg, int colorDictTemplateDiv, int rewardEnvelopeColor, int recordColor,
                       String typefaceValue, int colorDictionaryWindowHeader, int colorDictionaryWindowContent,
                       int colorDictionaryWindowDictionaryName, int colorDictionaryWindowConstrainedScrollView,
                       int colorSlipTableView, int colorSlipTableViewSelected, int colorExamSkipBorder,
                       int dictCharacterRomanColor) {
        this.textSize = textSize;
        this.viewerTitleColorSelected = viewerTitleColorSelected;
        this.viewerTitleColorUnselected = viewerTitleColorUnselected;
        this.viewerTitleColor = viewerTitleColor;
        this.readColorBackground = readColorBackground;
        this.readColorText = readColorText;
        this.wordColorBackgroundInvalid = wordColorBackgroundInvalid;
        this.wordColorBackgroundValidSelected = wordColorBackgroundValidSelected;
        this.wordColorBackgroundValidUnselected = wordColorBackgroundValidUnselected;
        this.wordColorTextInvalid = wordColorTextInvalid;
        this.wordColorTextValid = wordColorTextValid;
        this.wordMaximum = wordMaximum;
        this.cssReadySelect = cssReadySelect;
        this.dotColorReady = dotColorReady;
        this.dotColorPending = dotColorPending;
        this.bgColorMenu = bgColorMenu;
        this.colorMenuText = colorMenuText;
        this.menuHighlightNoteColor = menuHighlightNoteColor;
        this.menuHighlightIndexColor = menuHighlightIndexColor;
        this.tocColorBackground = tocColorBackground;
        this.tocColorBackgroundSample = tocColorBackgroundSample;
        this.tocColorText = tocColorText;
        this.tocColorTextSample = tocColorTextSample;
        this.colorDictionaryMask = colorDictionaryMask;
        this.colorDictionaryMaskSample = colorDictionaryMaskSample;
        this.colorDictTemplateWindowBg = colorDictTemplateWindowBg;
        this.colorDictTemplateBg = colorDictTemplateBg;
        this.colorDictTemplateDiv = colorDictTemplateDiv;
        this.rewardEnvelopeColor = rewardEnvelopeColor;
        this.recordColor = recordColor;
        this.typefaceValue = typefaceValue;
        this.colorDictionaryWindowHeader = colorDictionaryWindowHeader;
        this.colorDictionaryWindowContent = colorDictionaryWindowContent;
        this.colorDictionaryWindowDictionaryName = colorDictionaryWindowDictionaryName;
        this.colorDictionaryWindowConstrainedScrollView = colorDictionaryWindowConstrainedScrollView;
        this.colorSlipTableView = colorSlipTableView;
        this.colorSlipTableViewSelected = colorSlipTableViewSelected;
        this.colorExamSkipBorder = colorExamSkipBorder;
        this.dictCharacterRomanColor = dictCharacterRomanColor;
    }

    /** True once the server's app info has given the company and the app. */
    public boolean isValid() {
        // Both ids must pass known: companyId "12" and appId "7" give true, while "-1", "" or null
        // for either gives false.
        return known(companyId) && known(appId);
    }

    /**
     * Gives -1 for an unknown id and the parsed number otherwise, for example "12" gives 12.
     */
    public int companyIdNumber() {
        return toNumber(companyId);
    }

    public int appIdNumber() {
        return toNumber(appId);
    }

    /** The series app opens on its series page, so that page has nothing to return to. */
    public boolean isTopLevel() {
        return appType == APP_TYPE_SERIES;
    }

    /**
     * These feature checks compare with exactly 1, so 0, 2 or a flag never set (0 by default)
     * reads as off.
     */
    public boolean isBabyApp() {
        return babyFlag == 1;
    }

    public boolean hasClassroom() {
        return classroomFlag == 1;
    }

    public boolean isPointEnabled() {
        return pointMode == 1;
    }

    public boolean isStudentInfoEnabled() {
        return studentInfoFlag == 1;
    }

    public boolean isRecentVisitEnabled() {
        return recentVisitFlag == 1;
    }

    public boolean canSkipBindPhone() {
        return skipBindPhoneFlag == 1;
    }

    /** An app with a privacy agreement asks the user to accept it first. */
    public boolean needsPrivacyAgreement() {
        // A null or empty agreePrivacyUrl means there is no agreement step.
        return !TextUtils.isEmpty(agreePrivacyUrl);
    }

    /**
     * Treats null, an empty string and "-1" as unknown.
     */
    private static boolean known(String id) {
        return !TextUtils.isEmpty(id) && !"-1".equals(id);
    }

    /** The id as a number, -1 while it is unknown. */
    private static int toNumber(String id) {
        // isDigitsOnly rejects a sign, so "-1" maps to -1 through the first branch rather than
        // through parseInt, and "abc" also gives -1; a digit string beyond int range, such as
        // "99999999999", makes parseInt throw NumberFormatException.
        return TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id) ? -1 : Integer.parseInt(id);
    }
}
