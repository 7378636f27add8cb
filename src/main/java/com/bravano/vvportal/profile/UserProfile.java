package com.bravano.vvportal.profile;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 接口返回的数据模型
 */
public class UserProfile extends ApiResponse {
    /**
     * The user id.
     */
    public int userId;

    /**
     * The nickname.
     */
    public String nickname;

    /**
     * The status.
     */
    public int status;

    /**
     * The avatar url.
     */
    public String avatarUrl;

    /**
     * The email.
     */
    public String email;

    /**
     * The phone.
     */
    public String phone;

    /**
     * The menu items.
     */
    public List<MenuItem2> menuItems;

    /**
     * The token.
     */
    public String token;

    /**
     * The login type.
     */
    public int loginType;

    public String schoolName;

    public String schoolCode;

    public String region;

    public int classId;

    public int grade;

    /**
     * The gender.
     */
    public int gender;

    /**
     * The role id.
     */
    public int roleId;

    /**
     * The auth level.
     */
    public int authLevel;

    public int vipLevel;

    /**
     * The credits.
     */
    public int credits;

    /**
     * The points.
     */
    public int points;

    /**
     * The real name.
     */
    public String realName;

    /**
     * The birthday.
     */
    public String birthday;

    /**
     * The total count.
     */
    public int totalCount;

    /**
     * The done count.
     */
    public int doneCount;

    /**
     * The nationality.
     */
    public String nationality;

    /**
     * The address.
     */
    public String address;

    /**
     * The org id.
     */
    public int orgId;

    /**
     * The org name.
     */
    public String orgName;

    /**
     * The city id.
     */
    public int cityId;

    /**
     * The city name.
     */
    public String cityName;

    /**
     * The course count.
     */
    public int courseCount;

    /**
     * The book count.
     */
    public int bookCount;

    /**
     * The video count.
     */
    public int videoCount;

    /**
     * The exam count.
     */
    public int examCount;

    /**
     * The note count.
     */
    public int noteCount;

    /**
     * The summary.
     */
    public String summary;

    /**
     * The rank.
     */
    public int rank;

    /**
     * The options.
     */
    public List<Option> options;

    /**
     * The level.
     */
    public int level = 1;

    /**
     * The title.
     */
    public String title;

    /**
     * The page count.
     */
    public int pageCount;

    /**
     * The url.
     */
    public String url;

    /**
     * The author.
     */
    public Author author;

    /**
     * The progress.
     */
    public Progress progress;

    /**
     * The attachments.
     */
    public List<Attachment> attachments;

    /**
     * The remark.
     */
    public String remark;

    /**
     * The sort index.
     */
    public int sortIndex;

    /**
     * The items.
     */
    public List<SubItem> items;

    /**
     * Instantiates a new User profile.
     */
    public UserProfile(long timestamp, int code, JSONObject payload,
                       int ignored, int authLevel, int vipLevel, int credits, int points, String realName, String birthday, int totalCount, int doneCount,
                       String nationality, String address, int orgId, String orgName, int cityId, String cityName, int courseCount, int bookCount, int videoCount,
                       int examCount, int noteCount, String summary, int rank, List<Option> options, int level, String title, int pageCount, String url,
                       Author author, Progress progress, List<Attachment> attachments, String remark, int sortIndex, List<SubItem> items,
                       int roleId, int gender, int classId, int grade, String schoolName, String schoolCode, String region, int loginType, String token,
                       List<MenuItem2> menuItems, int status, String avatarUrl, String email, String phone, String nickname, int userId) {
        // The payload is passed up but ApiResponse keeps only the timestamp and code, and the int
        // parameter named ignored is never stored.
        super(timestamp, code, payload);
        // Each field is copied as given, with no null or range check, so list, object and string
        // fields may be null whenever the caller passes null.
        this.userId = userId;
        this.nickname = nickname;
        this.status = status;
        this.avatarUrl = avatarUrl;
        this.email = email;
        this.phone = phone;
        this.menuItems = menuItems;
        this.token = token;
        this.loginType = loginType;
        this.schoolName = schoolName;
        this.schoolCode = schoolCode;
        this.region = region;
        this.classId = classId;
        this.grade = grade;
        this.gender = gender;
        this.roleId = roleId;
        this.authLevel = authLevel;
        this.vipLevel = vipLevel;
        this.credits = credits;
        this.points = points;
        this.realName = realName;
        this.birthday = birthday;
        this.totalCount = totalCount;
        this.doneCount = doneCount;
        this.nationality = nationality;
        this.address = address;
        this.orgId = orgId;
        this.orgName = orgName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.courseCount = courseCount;
        this.bookCount = bookCount;
        this.videoCount = videoCount;
        this.examCount = examCount;
        this.noteCount = noteCount;
        this.summary = summary;
        this.rank = rank;
        this.options = options;
        // This overwrites the field default of 1, so a caller passing 0 gets level 0, not 1.
        this.level = level;
        this.title = title;
        this.pageCount = pageCount;
        this.url = url;
        this.author = author;
        this.progress = progress;
        this.attachments = attachments;
        this.remark = remark;
        this.sortIndex = sortIndex;
        this.items = items;
    }

    /**
     * The type Sub item.
     */
    public static class SubItem {
        /**
         * The code.
         */
        public int code;

        /**
         * The label.
         */
        public String label;

        /**
         * The count.
         */
        public int count;

        /**
         * The level.
         */
        public int level;

        /**
         * The flag.
         */
        public int flag;

        /**
         * The validity period.
         */
        public ValidityPeriod validity;

        /**
         * The attachment.
         */
        public Segment attachment;

        /**
         * The progress.
         */
        public Point2 progress;

        /**
         * The note.
         */
        public String note;

        /**
         * Instantiates a new Sub item.
         */
        public SubItem() {
        }

        /**
         * Instantiates a new Sub item.
         *
         * @param code       the code
         * @param label      the label
         * @param count      the count
         * @param level      the level
         * @param flag       the flag
         * @param validity   the validity
         * @param attachment the attachment
         * @param progress   the progress
         * @param note       the note
         */
        public SubItem(int code, String label, int count, int level, int flag, ValidityPeriod validity, Segment attachment, Point2 progress, String note) {
            // Plain assignment with no validation; validity, attachment and progress may be null
            // and callers must check before use.
            this.code = code;
            this.label = label;
            this.count = count;
            this.level = level;
            this.flag = flag;
            this.validity = validity;
            this.note = note;
            this.attachment = attachment;
            this.progress = progress;
        }

        /**
         * Is enabled boolean.
         *
         * @return the boolean
         */
        public boolean isActive() {
            // Only the exact value 1 counts as enabled; 0, 2 or any other number reads as
            // disabled.
            return flag == 1;
        }

        /**
         * Is special type boolean. count 为 7、9、11、13 时为 true
         *
         * @return the boolean
         */
        public boolean isTimeBased() {
            // Only these four odd values match; for example count 8 or 15 returns false.
            return count == 7
                    || count == 9
                    || count == 11
                    || count == 13;
        }

        /**
         * The type Point .
         */
        public static class Point2 {
            /**
             * The X.
             */
            public int x;

            /**
             * The Y.
             */
            public int y;

            /** An empty one, which the app-info answer fills. */
            public Point2() {
            }

            /**
             * Instantiates a new Point 2 .
             *
             * @param x the x
             * @param y the y
             */
            public Point2(int x, int y) {
                this.x = x;
                this.y = y;
            }
        }

        /**
         * The type Segment.
         */
        public static class Segment {
            public int start;

            public int end;

            /** An empty one, which the app-info answer fills. */
            public Segment() {
            }

            /**
             * Start and end are stored as given; nothing enforces start not greater than end.
             */
            public Segment(int start, int end) {
                this.start = start;
                this.end = end;
            }
        }

        /**
         * The type Validity period.
         */
        public static class ValidityPeriod {
            /**
             * The type.
             */
            public int type;

            /**
             * The Start time.
             */
            public long startTime;

            /**
             * The End time.
             */
            public long endTime;

            /** An empty one, which the app-info answer fills. */
            public ValidityPeriod() {
            }

            /**
             * Instantiates a new Validity period.
             *
             * @param type    the type
             * @param _start  the start
             * @param _finish the finish
             */
            public ValidityPeriod(int type, long _start, long _finish) {
                // Times are stored as given and later compared against seconds, not milliseconds.
                this.type = type;
                this.startTime = _start;
                this.endTime = _finish;
            }

            /**
             * 当前时间（秒）是否在有效时间内
             *
             * @return is valid flag
             */
            public boolean isAvailable() {
                // Milliseconds are divided by 1000 so now is in seconds; for example
                // 1,700,000,000,000 ms becomes 1,700,000,000 s.
                long now = System.currentTimeMillis() / 1000;
                // Any negative bound or an end before the start makes the period invalid; both
                // ends are inclusive, so now equal to endTime is still valid.
                return startTime >= 0 &&
                        endTime >= 0 &&
                        endTime >= startTime &&
                        now >= startTime &&
                        now <= endTime;
            }

            /**
             * Is limited boolean.
             *
             * @return the boolean
             */
            public boolean isLimited() {
                // Only type 2 counts as limited; isValidNow does not look at the type.
                return type == 2;
            }

            /** An unlimited period is always in force; a limited one only while isAvailable. */
            public boolean isEnabled() {
                return !isLimited();
            }
        }
    }

    /**
     * The attachment file
     */
    public static class Attachment implements Serializable {
        /**
         * The file name
         */
        public String fileName;

        /**
         * The link
         */
        public Link link;

        /**
         * The file size
         */
        public long size;

        /**
         * The visibility flag
         */
        public int visibility;

        /**
         * The download flag
         */
        public int downloadFlag;

        /**
         * The preview flag
         */
        public int previewFlag;

        /**
         * The file mime type
         */
        public String mimeType;

        /**
         * The display position
         */
        public int position;

        /**
         * The start-up ad's image for each screen shape (read by ImageHelper.getGroupAdImageUrl)
         */
        public ImageUrls imageUrls;

        public Attachment() {
        }

        /**
         * File names of one ad image made for tablets, wide phones and other phones.
         */
        public static class ImageUrls implements Serializable {
            public String tabletImageUrl;
            public String wideImageUrl;
            public String normalImageUrl;
        }

        /**
         * Instantiates a new Attachment
         *
         * @param fileName     the file name
         * @param link         the link
         * @param size         the file size
         * @param visibility   the visibility flag
         * @param downloadFlag the download flag
         * @param previewFlag  the preview flag
         * @param mimeType     the mime type
         * @param position     the display position
         */
        public Attachment(String fileName, Link link, long size, int visibility, int downloadFlag, int previewFlag, String mimeType, int position) {
            this.fileName = fileName;
            this.link = link;
            this.size = size;
            this.visibility = visibility;
            this.downloadFlag = downloadFlag;
            this.previewFlag = previewFlag;
            this.mimeType = mimeType;
            this.position = position;
        }

        /**
         * Is to be visible
         *
         * @return the flag for visibility
         */
        public boolean isVisible() {
            // Each of these flags is true only for the exact value 1.
            return visibility == 1;
        }

        /**
         * Is downloadable
         *
         * @return the flag for downloadable
         */
        public boolean isDownloadable() {
            return downloadFlag == 1;
        }

        /**
         * Is preview
         *
         * @return the flag for preview
         */
        public boolean isPreview() {
            return previewFlag == 1;
        }

        /**
         * The link
         */
        public static class Link implements Serializable {
            /**
             * The link url
             */
            public String url;

            /**
             * The link title
             */
            public String title;

            /**
             * The link label
             */
            public String label;

            /**
             * Instantiates a new Link
             *
             * @param url   the url
             * @param title the title
             * @param label the label
             */
            public Link(String url, String title, String label) {
                this.url = url;
                this.title = title;
                this.label = label;
            }
        }
    }

    /**
     * The type Progress.
     */
    public static class Progress {
        /**
         * The Done.
         */
        public int done;
        /**
         * The Total.
         */
        public int total;
        /**
         * The Updated at.
         */
        public long updatedAt;

        /** An empty one, which the app-info answer fills (the ad rule). */
        public Progress() {
        }

        /**
         * Instantiates a new Progress.
         *
         * @param done      the done
         * @param total     the total
         * @param updatedAt the updated at
         */
        public Progress(int done, int total, long updatedAt) {
            this.done = done;
            this.total = total;
            this.updatedAt = updatedAt;
        }
    }

    /**
     * The type Author.
     */
    public static class Author {
        /**
         * The Name.
         */
        public String name;
        /**
         * The Avatar.
         */
        public String avatar;
        /**
         * The Bio.
         */
        public String bio;

        /**
         * Instantiates a new Author.
         *
         * @param name   the name
         * @param avatar the avatar
         * @param bio    the bio
         */
        public Author(String name, String avatar, String bio) {
            this.name = name;
            this.avatar = avatar;
            this.bio = bio;
        }
    }

    /**
     * The type Option.
     */
    public static class Option {
        /**
         * The kind
         */
        public int kind;

        /**
         * The prompt text
         */
        public String text;

        public Option() {
        }

        /**
         * Instantiates a new Option. The last two values are not stored.
         *
         * @param kind the kind
         * @param text the prompt text
         */
        public Option(int kind, String text, int level, int label) {
            // The level and label arguments are accepted but not kept.
            this.kind = kind;
            this.text = text;
        }

        /**
         * kind == 6
         */
        public boolean isKindSix() {
            return kind == 6;
        }

        /**
         * kind == 3
         */
        public boolean isKindThree() {
            return kind == 3;
        }

        /**
         * kind == 4
         */
        public boolean isKindFour() {
            return kind == 4;
        }

        /**
         * kind == 1
         */
        public boolean isKindOne() {
            return kind == 1;
        }
    }

    /**
     * 个人中心菜单项
     */
    public static class MenuItem2 {

        /**
         * The menu id.
         */
        public int menuId;

        /**
         * The title.
         */
        public String title;

        /**
         * The badge.
         */
        public int badge;

        /**
         * The icon.
         */
        public String icon;

        /**
         * Menu item menu item 2.
         *
         * @param menuId the menu id
         * @param title  the title
         * @param badge  the badge
         * @param icon   the icon
         */
        public MenuItem2(int menuId, String title, int badge, String icon) {
            this.menuId = menuId;
            this.title = title;
            this.badge = badge;
            this.icon = icon;
        }

        /**
         * Builds the menu list according to the current app and user settings.
         *
         * @return the menu items
         */
        public static List<MenuItem2> buildMenu() {
            // The menu order is the order of the add calls below; entries 1, 6, 4, 2, 5 and 14 are
            // always present and the rest depend on app or user settings.
            List<MenuItem2> list = new ArrayList<>();

            // BaseApplication.instance and its appInfo must already be set, or this throws a
            // NullPointerException.
            if (BaseApplication.instance.appInfo.appType == 9) {
                list.add(new MenuItem2(9, BaseApplication.instance.getString(R.string.sts_15047), 0, null));
            }

            list.add(new MenuItem2(1, BaseApplication.instance.getString(R.string.sts_15042), 0, null));

            list.add( new MenuItem2(6, BaseApplication.instance.getString(R.string.sts_15024), 0, null));
            if (BaseApplication.instance.appInfo.rechargeMode == 1) {
                // Menu 3 gets an empty title here, unlike the others, which read a string
                // resource.
                list.add(new MenuItem2(3, "", 0, null));
            }


            list.add(new MenuItem2(4, BaseApplication.instance.getString(R.string.sts_16006), 0, null));
            list.add( new MenuItem2(2, BaseApplication.instance.getString(R.string.sts_15044), 0, null));
            // Menu 5 is always built: the menu is built before sign-in, and the personal page
            // shows the button only to a user who may promote (updateButtonVisibility).
            list.add( new MenuItem2(5, BaseApplication.instance.getString(R.string.sts_15049), 0, null));

            if (BaseApplication.instance.appInfo.menu12Flag == 1) {
                list.add(new MenuItem2(12, BaseApplication.instance.getString(R.string.sts_15050), 0, null));
            }

            if (BaseApplication.instance.appInfo.isPointEnabled()) {
                list.add(new MenuItem2(13, BaseApplication.instance.getString(R.string.sts_15051), 0, null));
            }

            if (BaseApplication.instance.appInfo.hasClassroom()) {
                list.add(new MenuItem2(11, BaseApplication.instance.getString(R.string.my_classroom), 0, null));
            }

            // Feedback is always added last, whatever flags are set.
            list.add( new MenuItem2(14, BaseApplication.instance.getString(R.string.feedback), 0, null));

            return list;
        }
    }
}
