// Part of the stand-in for the app's servers: the REST endpoints of the user module's HttpRequestApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Accounts (check, register with code and optional invitation code, passwords), profiles of
 * persons and organisations with their parts, the profile picture, and certification. JSON keys
 * follow the Gson field names of the app's DTOs (UserDto, PersonBasicParamsDto,
 * OrganizationBasicParamsDto, EduDto, ExpDto, CertificationDto, Countrys).
 */
class UserApiHandler {

    static final int CERTIFICATION_REVIEWING = 1;
    static final int CERTIFICATION_PASSED = 2;

    /** alpha-2, name, dial code, region (continent) code. */
    static final String[][] COUNTRIES = {
            {"CN", "China", "86", "AS"}, {"HK", "Hong Kong", "852", "AS"}, {"JP", "Japan", "81", "AS"},
            {"SG", "Singapore", "65", "AS"}, {"IN", "India", "91", "AS"}, {"GB", "United Kingdom", "44", "EU"},
            {"DE", "Germany", "49", "EU"}, {"FR", "France", "33", "EU"}, {"US", "United States", "1", "NA"},
            {"CA", "Canada", "1", "NA"}, {"AU", "Australia", "61", "OC"}};
    static final String[][] REGIONS = {{"AS", "Asia"}, {"EU", "Europe"}, {"NA", "North America"}, {"OC", "Oceania"}};

    static final JsonArray GENDER_OPTIONS = options("Secret", "0", "Male", "1", "Female", "2");
    static final JsonArray JOB_OPTIONS = options("Researcher", "1", "Engineer", "2", "Teacher", "3",
            "Student", "4", "Doctor", "5", "Other", "6");
    static final JsonArray EMPLOYMENT_TYPE_OPTIONS = options("Full-time", "1", "Part-time", "2",
            "Self-employed", "3", "Freelance", "4", "Internship", "5");
    static final JsonArray DEGREE_OPTIONS = options("Bachelor", "1", "Master", "2", "Doctorate", "3", "Other", "4");
    static final JsonArray INDUSTRY_OPTIONS = options("Education", "1", "Healthcare", "2", "Technology", "3",
            "Finance", "4", "Manufacturing", "5", "Other", "6");
    static final JsonArray ORGANIZATION_TYPE_OPTIONS = options("University", "1", "Company", "2",
            "Research institute", "3", "Government", "4", "Non-profit", "5");

    static final List<String> PERSON_KEYS = Arrays.asList("name", "title", "linkedIn", "about", "gender", "job", "birthday");
    static final List<String> ORG_KEYS = Arrays.asList("organizationName", "address", "contactPhoneNumber",
            "website", "linkedIn", "about", "industry", "type");

    private final Store mStore;

    UserApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
        r.open("GET", "/api/base/common/countries", this::countries);
        r.open("GET", "/api/base/common/regions", this::regions);
        r.open("POST", "/api/base/account/check-account", this::checkAccount);
        r.open("POST", "/api/base/account/check-invitation-code", this::checkInvitationCode);
        r.open("POST", "/api/base/account/resend-register-code", this::sendRegisterCode);
        r.open("POST", "/api/base/account/set-password", this::setPassword);
        r.open("POST", "/api/base/account/send-login-code", this::sendLoginCode);
        r.open("POST", "/api/base/account/send-password-reset-code", this::sendPasswordResetCode);
        r.open("POST", "/api/base/account/verify-password-reset-code", this::verifyPasswordResetCode);
        r.open("POST", "/api/base/account/reset-password", this::resetPassword);
        r.auth("POST", "/api/base/account/change-password", this::changePassword);
        r.auth("GET", "/api/base/profile/mine", c -> c.json(200, userDto(c.user, c.user, c)));
        r.auth("GET", "/api/base/profile/{id}", this::other);
        r.auth("GET", "/api/base/profile/personal-basic", c -> c.json(200, personBasic(c.user, c, false)));
        r.auth("GET", "/api/base/profile/personal-combination", c -> c.json(200, personBasic(c.user, c, true)));
        r.auth("PUT", "/api/base/profile/personal-basic", this::putPerson);
        r.auth("PUT", "/api/base/profile/profile-picture", this::putPicture);
        r.auth("DELETE", "/api/base/profile/profile-picture", this::deletePicture);
        r.auth("GET", "/api/base/profile/educations", this::educations);
        r.auth("PUT", "/api/base/profile/educations", this::putEducations);
        r.auth("GET", "/api/base/profile/experiences", this::experiences);
        r.auth("PUT", "/api/base/profile/experiences", this::putExperiences);
        r.auth("GET", "/api/base/profile/organization-basic", c -> c.json(200, orgBasic(c.user, c)));
        r.auth("GET", "/api/base/profile/organization-combination", c -> c.json(200, orgBasic(c.user, c)));
        r.auth("PUT", "/api/base/profile/organization-basic", this::putOrganization);
        r.auth("PUT", "/api/base/profile/organization-combination", this::putOrganization);
        r.auth("GET", "/api/base/profile/organization-about", this::organizationAbout);
        r.auth("PUT", "/api/base/profile/organization-about", this::putOrganization);
        r.auth("GET", "/api/base/certification/latest", this::latestCertification);
        r.auth("GET", "/api/base/certification/edit", this::certification);
        r.auth("POST", "/api/base/certification/save", this::saveCertification);
    }

    // ---- lists -------------------------------------------------------------------------------

    private void countries(Call call) throws IOException {
        JsonArray items = new JsonArray();
        for (String[] c : COUNTRIES) {
            JsonObject item = new JsonObject();
            item.addProperty("alpha2", c[0]);
            item.addProperty("name", c[1]);
            JsonArray dialCodes = new JsonArray();
            dialCodes.add(c[2]);
            item.add("dialCodes", dialCodes);
            items.add(item);
        }
        call.json(200, wrapItems(items));
    }

    private void regions(Call call) throws IOException {
        JsonArray items = new JsonArray();
        for (String[] region : REGIONS) {
            JsonObject item = new JsonObject();
            item.addProperty("code", region[0]);
            item.addProperty("name", region[1]);
            JsonArray countries = new JsonArray();
            for (String[] c : COUNTRIES) {
                if (c[3].equals(region[0])) {
                    countries.add(c[0]);
                }
            }
            item.add("countries", countries);
            items.add(item);
        }
        call.json(200, wrapItems(items));
    }

    // ---- accounts ----------------------------------------------------------------------------

    private void checkAccount(Call call) throws IOException {
        JsonObject body = call.json();
        String userName = Store.normalizeUserName(Call.str(body, "phoneNumberOrEmailAddress"));
        if (!Store.isEmail(userName) && !Store.isPhone(userName)) {
            call.invalid("phoneNumberOrEmailAddress", "Enter a phone number with its country code or an e-mail address.");
            return;
        }
        boolean isNew = mStore.findAccount(userName) == null;
        if (isNew) {
            String region = Call.str(body, "regionCode");
            mStore.pending.put(call.clientKey(), new Store.Pending(userName, region == null ? "" : region));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isNewUser", isNew);
        answer.addProperty("isRequiredInvitationCode", isNew && mStore.invitationCodeRequired);
        call.json(200, answer);
    }

    private void checkInvitationCode(Call call) throws IOException {
        String code = Call.str(call.json(), "invitationCode");
        if (code == null || code.trim().isEmpty()) {
            call.invalid("invitationCode", "Enter an invitation code.");
            return;
        }
        if (mStore.findByInvitationCode(code) == null) {
            call.error(400, "InvalidInvitationCode", "The invitation code is not valid.");
            return;
        }
        Store.Pending pending = mStore.pending.get(call.clientKey());
        if (pending != null) {
            pending.invitationCode = code.trim().toUpperCase();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isValid", true);
        call.json(200, answer);
    }

    private Store.Pending pendingOrRefuse(Call call) throws IOException {
        Store.Pending pending = mStore.pending.get(call.clientKey());
        if (pending == null) {
            call.error(400, "NoRegistration", "Check the phone number or e-mail address first.");
        } else if (mStore.invitationCodeRequired && pending.invitationCode == null) {
            call.error(400, "InvitationCodeRequired", "Enter a valid invitation code first.");
            return null;
        }
        return pending;
    }

    private void sendRegisterCode(Call call) throws IOException {
        Store.Pending pending = pendingOrRefuse(call);
        if (pending != null) {
            mStore.sendCode(pending.userName, Store.PURPOSE_REGISTER);
            call.json(200, new JsonObject());
        }
    }

    private void setPassword(Call call) throws IOException {
        Store.Pending pending = pendingOrRefuse(call);
        if (pending == null) {
            return;
        }
        JsonObject body = call.json();
        String password = Call.str(body, "passwordPlain");
        if (mStore.findAccount(pending.userName) != null) {
            call.error(400, "AccountExists", "This account is already registered.");
        } else if (!mStore.checkCode(pending.userName, Store.PURPOSE_REGISTER, Call.str(body, "captchaCode"))) {
            call.invalid("captchaCode", "The verification code is wrong or has expired.");
        } else if (password == null || password.isEmpty()) {
            call.invalid("passwordPlain", "Enter a password.");
        } else {
            mStore.useCode(pending.userName, Store.PURPOSE_REGISTER);
            mStore.pending.remove(call.clientKey());
            mStore.register(pending, password);
            call.noContent();
        }
    }

    private Store.Account accountOrRefuse(Call call, JsonObject body) throws IOException {
        Store.Account account = mStore.findAccount(Call.str(body, "phoneNumberOrEmailAddress"));
        if (account == null) {
            call.error(400, "AccountNotFound", "No account uses this phone number or e-mail address.");
        }
        return account;
    }

    private void sendLoginCode(Call call) throws IOException {
        Store.Account account = accountOrRefuse(call, call.json());
        if (account != null) {
            mStore.sendCode(account.userName(), Store.PURPOSE_LOGIN);
            call.noContent();
        }
    }

    private void sendPasswordResetCode(Call call) throws IOException {
        Store.Account account = accountOrRefuse(call, call.json());
        if (account != null) {
            mStore.sendCode(account.userName(), Store.PURPOSE_PASSWORD_RESET);
            call.noContent();
        }
    }

    private void verifyPasswordResetCode(Call call) throws IOException {
        JsonObject body = call.json();
        Store.Account account = accountOrRefuse(call, body);
        if (account == null) {
            return;
        }
        String code = Call.str(body, "code");
        if (!mStore.checkCode(account.userName(), Store.PURPOSE_PASSWORD_RESET, code)) {
            call.invalid("code", "The verification code is wrong or has expired.");
            return;
        }
        // The code itself is what reset-password takes as captchaCode (its getter is getResetToken).
        JsonObject answer = new JsonObject();
        answer.addProperty("resetToken", code.trim());
        call.json(200, answer);
    }

    private void resetPassword(Call call) throws IOException {
        JsonObject body = call.json();
        Store.Account account = accountOrRefuse(call, body);
        if (account == null) {
            return;
        }
        String password = Call.str(body, "password");
        if (!mStore.checkCode(account.userName(), Store.PURPOSE_PASSWORD_RESET, Call.str(body, "captchaCode"))) {
            call.invalid("captchaCode", "The verification code is wrong or has expired.");
        } else if (password == null || password.isEmpty()) {
            call.invalid("password", "Enter a password.");
        } else {
            mStore.useCode(account.userName(), Store.PURPOSE_PASSWORD_RESET);
            account.password = password;
            call.noContent();
        }
    }

    private void changePassword(Call call) throws IOException {
        JsonObject body = call.json();
        String oldPassword = Call.str(body, "oldPasswordPlain");
        String newPassword = Call.str(body, "newPasswordPlain");
        if (newPassword == null || newPassword.isEmpty()) {
            call.invalid("newPasswordPlain", "Enter a new password.");
        } else if (!call.user.password.equals(oldPassword)) {
            call.error(400, "WrongPassword", "The current password is not correct.");
        } else {
            call.user.password = newPassword;
            call.noContent();
        }
    }

    // ---- profiles ----------------------------------------------------------------------------

    private void other(Call call) throws IOException {
        Store.Account account = mStore.accounts.get(call.param("id"));
        if (account == null) {
            call.error(404, "UserNotFound", "There is no user with id " + call.param("id") + ".");
        } else {
            call.json(200, userDto(account, call.user, call));
        }
    }

    /** UserDto: what the app caches for the signed-in user and shows on profile pages. */
    JsonObject userDto(Store.Account a, Store.Account viewer, Call call) {
        boolean self = a == viewer;
        JsonObject certification = a.latestCertificationId == null ? null : mStore.certifications.get(a.latestCertificationId);
        boolean certified = certification != null && certification.get("status").getAsInt() == CERTIFICATION_PASSED;
        JsonObject o = new JsonObject();
        o.addProperty("userId", a.id);
        o.addProperty("memberType", a.memberType);
        o.addProperty("displayName", displayName(a));
        JsonElement picture = picture(a, call);
        o.addProperty("avatarUrl", picture.isJsonNull() ? null : Call.str(picture.getAsJsonObject(), "url"));
        o.addProperty("region", a.regionCode);
        o.addProperty("invitationCode", self ? a.invitationCode : null);
        o.addProperty("isCompleted", a.memberType != 0 && !displayName(a).isEmpty());
        o.addProperty("isCertified", certified);
        o.addProperty("title", a.memberType == 1 ? Call.str(a.personal, "title") : null);
        o.addProperty("organizationName", certified ? Call.str(certification, "organization")
                : a.memberType == 2 ? Call.str(a.organization, "organizationName") : null);
        o.addProperty("latestLoginLocation", a.latestLoginLocation);
        o.addProperty("phoneNumber", self ? a.phoneNumber : null);
        o.addProperty("email", self ? a.email : null);
        o.addProperty("phoneNumberConfirmed", a.phoneNumber != null);
        o.addProperty("emailConfirmed", a.email != null);
        o.addProperty("followingCount", mStore.followingCount(a.id));
        o.addProperty("followerCount", mStore.followerCount(a.id));
        o.addProperty("isFollowed", !self && mStore.isFollowing(viewer.id, a.id));
        o.add("personal", a.memberType == 1 ? personalDto(a) : JsonNull.INSTANCE);
        o.add("organization", a.memberType == 2 ? orgDto(a) : JsonNull.INSTANCE);
        return o;
    }

    static String displayName(Store.Account a) {
        String name = a.memberType == 2 ? Call.str(a.organization, "organizationName") : Call.str(a.personal, "name");
        return name == null ? "" : name;
    }

    private JsonObject personalDto(Store.Account a) {
        JsonObject p = a.personal;
        JsonObject o = new JsonObject();
        o.addProperty("displayName", displayName(a));
        for (String key : new String[]{"title", "about", "linkedIn"}) {
            o.add(key, orNull(p.get(key)));
        }
        o.add("experiences", named(p.getAsJsonArray("experienceItems"), "employmentType", "employmentTypeName", EMPLOYMENT_TYPE_OPTIONS));
        o.add("educations", named(p.getAsJsonArray("educationItems"), "degree", "degreeName", DEGREE_OPTIONS));
        o.add("publications", p.getAsJsonArray("publicationItems").deepCopy());
        o.add("awards", p.getAsJsonArray("awardItems").deepCopy());
        return o;
    }

    private JsonObject orgDto(Store.Account a) {
        JsonObject o = new JsonObject();
        for (String key : ORG_KEYS) {
            o.add(key, orNull(a.organization.get(key)));
        }
        return o;
    }

    /** Copies the items, adding the option name that belongs to each item's option value. */
    private static JsonArray named(JsonArray items, String valueKey, String nameKey, JsonArray options) {
        JsonArray copy = items.deepCopy();
        for (JsonElement e : copy) {
            String value = Call.str(e.getAsJsonObject(), valueKey);
            for (JsonElement option : options) {
                if (option.getAsJsonObject().get("value").getAsString().equals(value)) {
                    e.getAsJsonObject().add(nameKey, option.getAsJsonObject().get("name"));
                }
            }
        }
        return copy;
    }

    /** PersonBasicParamsDto, with the four item lists when withItems. */
    private JsonObject personBasic(Store.Account a, Call call, boolean withItems) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        for (String key : PERSON_KEYS) {
            o.add(key, orNull(a.personal.get(key)));
        }
        o.add("profilePicture", picture(a, call));
        if (withItems) {
            for (String key : new String[]{"experienceItems", "educationItems", "publicationItems", "awardItems"}) {
                o.add(key, a.personal.get(key).deepCopy());
            }
        }
        o.add("genderOptions", GENDER_OPTIONS);
        o.add("jobOptions", JOB_OPTIONS);
        o.add("employmentTypeOptions", EMPLOYMENT_TYPE_OPTIONS);
        o.add("degreeOptions", DEGREE_OPTIONS);
        o.addProperty("followingCount", mStore.followingCount(a.id));
        o.addProperty("followerCount", mStore.followerCount(a.id));
        o.addProperty("favoriteCount", mStore.favoriteCount(a.id));
        return o;
    }

    /** OrganizationBasicParamsDto. */
    private JsonObject orgBasic(Store.Account a, Call call) {
        JsonObject o = orgDto(a);
        o.addProperty("id", a.id);
        o.add("profilePicture", picture(a, call));
        o.add("industryOptions", INDUSTRY_OPTIONS);
        o.add("organizationTypeOptions", ORGANIZATION_TYPE_OPTIONS);
        return o;
    }

    private void organizationAbout(Call call) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("id", call.user.id);
        o.add("about", orNull(call.user.organization.get("about")));
        call.json(200, o);
    }

    /** The first identity save also chooses the member type: 1 person. */
    private void putPerson(Call call) throws IOException {
        JsonObject body = call.json();
        if (body == null) {
            call.invalid("body", "The body must be a JSON object.");
            return;
        }
        JsonElement gender = body.get("gender");
        if (gender != null && !gender.isJsonNull()) {
            if (!gender.getAsString().matches("\\d+")) {
                call.invalid("gender", "The gender must be one of the gender options.");
                return;
            }
            body.addProperty("gender", Integer.parseInt(gender.getAsString()));
        }
        for (String key : PERSON_KEYS) {
            JsonElement value = body.get(key);
            if (value != null && !value.isJsonNull()) {
                call.user.personal.add(key, value);
            }
        }
        takePicture(call.user, body);
        if (call.user.memberType == 0) {
            call.user.memberType = 1;
        }
        call.noContent();
    }

    /** Both organisation PUTs and organization-about; the first save chooses member type 2. */
    private void putOrganization(Call call) throws IOException {
        JsonObject body = call.json();
        if (body == null) {
            call.invalid("body", "The body must be a JSON object.");
            return;
        }
        for (String key : ORG_KEYS) {
            JsonElement value = body.get(key);
            if (value != null && !value.isJsonNull()) {
                call.user.organization.add(key, value);
            }
        }
        takePicture(call.user, body);
        if (call.user.memberType == 0 && !call.path.endsWith("organization-about")) {
            call.user.memberType = 2;
        }
        call.noContent();
    }

    /** Applies profilePictureUpload.addAttrIds and remembers a posted profilePicture file. */
    private void takePicture(Store.Account a, JsonObject body) {
        JsonElement file = body.get("profilePicture");
        if (file != null && file.isJsonObject() && Call.str(file.getAsJsonObject(), "id") != null) {
            mStore.files.putIfAbsent(Call.str(file.getAsJsonObject(), "id"), file.getAsJsonObject());
        }
        JsonElement upload = body.get("profilePictureUpload");
        if (upload != null && upload.isJsonObject()) {
            setPicture(a, upload.getAsJsonObject());
        }
    }

    /** The newest of addAttrIds becomes the picture; none (or "") goes back to the default. */
    private static void setPicture(Store.Account a, JsonObject body) {
        JsonElement ids = body.get("addAttrIds");
        a.pictureId = null;
        if (ids != null && ids.isJsonArray() && ids.getAsJsonArray().size() > 0) {
            String id = ids.getAsJsonArray().get(ids.getAsJsonArray().size() - 1).getAsString();
            a.pictureId = id.isEmpty() ? null : id;
        }
    }

    private void putPicture(Call call) throws IOException {
        JsonObject body = call.json();
        setPicture(call.user, body == null ? new JsonObject() : body);
        call.noContent();
    }

    private void deletePicture(Call call) throws IOException {
        call.user.pictureId = null;
        call.noContent();
    }

    /** The profile picture as a RemoteFile, or JSON null. */
    private JsonElement picture(Store.Account a, Call call) {
        if (a.pictureId == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject known = mStore.files.get(a.pictureId);
        if (known != null) {
            return known.deepCopy();
        }
        JsonObject file = new JsonObject();
        file.addProperty("id", a.pictureId);
        file.addProperty("url", call.baseUrl() + "/api/base/profile/picture/" + a.id);
        return file;
    }

    // ---- educations, publications, awards, experiences ---------------------------------------

    private void educations(Call call) throws IOException {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"educationItems", "publicationItems", "awardItems"}) {
            o.add(key, call.user.personal.get(key).deepCopy());
        }
        call.json(200, o);
    }

    private void putEducations(Call call) throws IOException {
        JsonObject body = call.json();
        if (body == null) {
            call.invalid("body", "The body must be a JSON object.");
            return;
        }
        editItems(call.user, body, "educationItems", "deleteEduId");
        editItems(call.user, body, "publicationItems", "deletePublicationId");
        editItems(call.user, body, "awardItems", "deleteAwardId");
        call.noContent();
    }

    private void experiences(Call call) throws IOException {
        JsonObject o = new JsonObject();
        o.add("items", call.user.personal.get("experienceItems").deepCopy());
        call.json(200, o);
    }

    private void putExperiences(Call call) throws IOException {
        JsonObject body = call.json();
        if (body == null) {
            call.invalid("body", "The body must be a JSON object.");
            return;
        }
        JsonObject renamed = new JsonObject();
        renamed.add("experienceItems", body.get("items"));
        renamed.add("deleteId", body.get("deleteId"));
        editItems(call.user, renamed, "experienceItems", "deleteId");
        call.noContent();
    }

    /**
     * A posted list replaces the stored one (items without an id get a new one); the delete key
     * holds ids separated by commas, which are removed.
     */
    private static void editItems(Store.Account a, JsonObject body, String listKey, String deleteKey) {
        JsonElement posted = body.get(listKey);
        if (posted != null && posted.isJsonArray()) {
            JsonArray items = new JsonArray();
            for (JsonElement e : posted.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                String id = Call.str(item, "id");
                if (id == null || id.isEmpty()) {
                    item.addProperty("id", UUID.randomUUID().toString());
                }
                items.add(item);
            }
            a.personal.add(listKey, items);
        }
        String delete = Call.str(body, deleteKey);
        if (delete != null && !delete.isEmpty()) {
            List<String> ids = Arrays.asList(delete.split("\\s*,\\s*"));
            JsonArray items = a.personal.getAsJsonArray(listKey);
            for (int i = items.size() - 1; i >= 0; i--) {
                if (ids.contains(Call.str(items.get(i).getAsJsonObject(), "id"))) {
                    items.remove(i);
                }
            }
        }
    }

    // ---- certification -----------------------------------------------------------------------

    private void latestCertification(Call call) throws IOException {
        if (call.user.latestCertificationId == null) {
            call.noContent();
        } else {
            call.json(200, mStore.certifications.get(call.user.latestCertificationId));
        }
    }

    private void certification(Call call) throws IOException {
        JsonObject found = mStore.certifications.get(String.valueOf(call.query.get("id")));
        if (found == null || !call.user.id.equals(Call.str(found, "userId"))) {
            call.error(404, "CertificationNotFound", "There is no such certification.");
        } else {
            call.json(200, found);
        }
    }

    /** Saves a new or changed certification; it then waits for review. */
    private void saveCertification(Call call) throws IOException {
        JsonObject body = call.json();
        if (body == null) {
            call.invalid("body", "The body must be a JSON object.");
            return;
        }
        if (Call.str(body, "organization") == null || Call.str(body, "organization").isEmpty()) {
            call.invalid("organization", "Enter the organisation.");
            return;
        }
        if (Call.str(body, "description") == null || Call.str(body, "description").isEmpty()) {
            call.invalid("description", "Enter a description.");
            return;
        }
        JsonObject cert = mStore.certifications.get(String.valueOf(Call.str(body, "id")));
        if (cert == null || !call.user.id.equals(Call.str(cert, "userId"))) {
            cert = new JsonObject();
            cert.addProperty("id", UUID.randomUUID().toString());
            cert.addProperty("userId", call.user.id);
            cert.add("files", new JsonArray());
            mStore.certifications.put(Call.str(cert, "id"), cert);
        }
        JsonElement memberType = body.get("memberType");
        cert.addProperty("memberType", memberType == null || memberType.isJsonNull() ? call.user.memberType : memberType.getAsInt());
        cert.add("title", orNull(body.get("title")));
        cert.addProperty("organization", Call.str(body, "organization"));
        cert.addProperty("description", Call.str(body, "description"));
        JsonElement upload = body.get("certificationUpload");
        if (upload != null && upload.isJsonObject()) {
            JsonArray files = cert.getAsJsonArray("files");
            JsonElement deleted = upload.getAsJsonObject().get("delAttrIds");
            for (int i = files.size() - 1; deleted != null && deleted.isJsonArray() && i >= 0; i--) {
                if (deleted.getAsJsonArray().contains(files.get(i).getAsJsonObject().get("id"))) {
                    files.remove(i);
                }
            }
            JsonElement added = upload.getAsJsonObject().get("addAttrIds");
            for (int i = 0; added != null && added.isJsonArray() && i < added.getAsJsonArray().size(); i++) {
                String id = added.getAsJsonArray().get(i).getAsString();
                JsonObject file = mStore.files.get(id);
                if (file == null) {
                    file = new JsonObject();
                    file.addProperty("id", id);
                }
                files.add(file.deepCopy());
            }
        }
        cert.addProperty("status", CERTIFICATION_REVIEWING);
        cert.add("auditDescription", JsonNull.INSTANCE);
        call.user.latestCertificationId = Call.str(cert, "id");
        call.noContent();
    }

    // ---- helpers -----------------------------------------------------------------------------

    static JsonElement orNull(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e.deepCopy();
    }

    static JsonObject wrapItems(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("totalCount", items.size());
        return o;
    }

    private static JsonArray options(String... nameValue) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < nameValue.length; i += 2) {
            JsonObject option = new JsonObject();
            option.addProperty("name", nameValue[i]);
            option.addProperty("value", nameValue[i + 1]);
            array.add(option);
        }
        return array;
    }
}
