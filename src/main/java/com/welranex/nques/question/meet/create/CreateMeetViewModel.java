/*
 * Holds the state of a meeting being created or edited in one shared map, meetingCreateParams,
 * whose keys ("item", "guests", "organizers", "covers", "attachments", "meetingStuffs", "agendas"
 * and others) become the request body. getMeetData and getDraftData fill that map from a server
 * activity or draft and then post it through getPageValuesSuccess. The editor pages write into the
 * map through the save methods, and saveForum, saveWebinar and the draft savers send it through
 * the HttpModel. Every outcome is delivered by postValue on a LiveData field. setModel must be
 * called before any request method, because model is used without a null check.
 */
package com.welranex.nques.question.meet.create;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.welranex.core.model.ModelProxy;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.event.draft.DraftBoxDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaUserDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumBoxDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.GuestDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.OrganizerDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.SpeakerDto;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.question.meet.create.childeditor.agenda.SingleAgendaValue;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;
import com.welranex.nques.question.meet.create.dto.CreateDocumentDto;
import com.welranex.nques.question.meet.create.dto.CreateItemDto;
import com.welranex.nques.question.meet.create.dto.CreateReferenceLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议创建、编辑
 */
public class CreateMeetViewModel extends ViewModel {

    /**
     * Receives the server's response map after post_activity succeeds, from both saveForum and
     * saveWebinar.
     */
    public MutableLiveData<Map<String, String>> saveMeetSuccess = new MutableLiveData<>();
    public MutableLiveData<Map<String, String>> publishMeetSuccess = new MutableLiveData<>();
    /**
     * Posts the meetingCreateParams instance itself, not a copy, so later save calls change the
     * map that observers already hold.
     */
    public MutableLiveData<Map<String, Object>> getPageValuesSuccess = new MutableLiveData<>();
    public MutableLiveData<DraftBoxDto> getDraftSuccess = new MutableLiveData<>();
    /**
     * Posted only by saveMeetDraft. The quiet variant uses saveDraftSilenceSuccess so that
     * observers can tell the two apart.
     */
    public MutableLiveData<Object> saveDraftSuccess = new MutableLiveData<>();
    public MutableLiveData<Object> saveDraftSilenceSuccess = new MutableLiveData<>();
    public MutableLiveData<Object> editMeetSuccess = new MutableLiveData<>();
    public MutableLiveData<Object[]> childResultSuccess = new MutableLiveData<>();
    public MutableLiveData<ForumDto> getPreviewDataSuccess = new MutableLiveData<>();
    /**
     * Carries both server failures and the local "Title required" validation error raised before
     * saveForum or saveMeetDraft send anything.
     */
    public MutableLiveData<Throwable> networkError = new MutableLiveData<>();
    public MutableLiveData<Boolean> showMoreOptions = new MutableLiveData<>();
    public MutableLiveData<Boolean> isOnlineMeeting = new MutableLiveData<>();
    /**
     * Set to true when either draft save finishes, whether it succeeded or failed.
     */
    public MutableLiveData<Boolean> completeSaveDraft = new MutableLiveData<>();

    /**
     * Used by every request method, and destroyed in onCleared.
     */
    private HttpModel model;
    /**
     * The single source of truth for the form. Loaders and save methods overwrite individual keys,
     * so the last writer of a key wins.
     */
    private Map<String, Object> meetingCreateParams = new HashMap<>();
    /**
     * Mirrors the item's meeting type (0 offline, 1 online, following saveBaseInfoParams). It is
     * updated by setType whenever an info overload stores an item.
     */
    private int type;
    /**
     * True from the moment a draft save request is issued until either of its callbacks runs.
     */
    public boolean isSaveRequest = false;

    public void setModel(HttpModel model) {
        this.model = model;
    }

    /**
     * Loads an existing activity and rebuilds the form map from it in the same shape the editor
     * pages produce, so that editing and creating share one map layout.
     */
    public void getMeetData(String forumId) {
        Map<String, Object> params = new HashMap<>();
        // Query flags sent with the id to get_activity_by_id.
        params.put("includeAttendess", true);
        params.put("includeActivitySponsors", false);
        model.get_activity_by_id(forumId, params, new ModelProxy.Response<ForumBoxDto>() {
            @Override
            public void onSuccessful(ForumBoxDto data) {
                ForumDto dto = data.getItem();
                String title = dto.getTitle();
                String activityStartTime = dto.getActivityStartTime();
                String activityEndTime = dto.getActivityEndTime();
                String zoomUrl = dto.getZoomUrl();
                String teamsUrl = dto.getTeamsUrl();
                String otherUrl = dto.getOtherUrl();
                String location = dto.getLocation();
                boolean hidden = dto.isHidden();
                dto.isHasCover();
                boolean allday = dto.isAllday();
                double locationLatitudes = dto.getLocationLatitudes();
                double locationLongitudes = dto.getLocationLongitudes();
                // This local shadows the field. The field is still updated, because saveInfoParams
                // calls setType with it.
                int type = dto.getType();
                String part = "";

                // The rich detail body is preferred. For example, a detail body of "" counts as
                // empty, so the plain part text is used instead.
                if (dto.getDetail() != null && dto.getDetail().getBody() != null && dto.getDetail().getBody().length() > 0) {
                    part = dto.getDetail().getBody();
                } else {
                    part = dto.getPart();
                }

                List<CreateAttendeeDto> organizers = new ArrayList<>();
                List<CreateAttendeeDto> guests = new ArrayList<>();
                List<CreateAttendeeDto> speakers = new ArrayList<>();
                // Organizers, guests and speakers are each wrapped in CreateAttendeeDto, so all
                // three roles share one type inside the map.
                for (OrganizerDto organizer : dto.getOrganizers()) {
                    CreateAttendeeDto createAttendeeDto = new CreateAttendeeDto(organizer);
                    organizers.add(createAttendeeDto);
                }
                for (GuestDto guest : dto.getGuests()) {
                    CreateAttendeeDto createAttendeeDto = new CreateAttendeeDto(guest);
                    guests.add(createAttendeeDto);
                }
                for (SpeakerDto speaker : dto.getSpeakers()) {
                    CreateAttendeeDto createAttendeeDto = new CreateAttendeeDto(speaker);
                    speakers.add(createAttendeeDto);
                }

                RemoteFile remoteFile = null;
                // Only the first cover is kept; any further covers are dropped from the form.
                if (!DataUtils.isEmpty(dto.getCovers())) {
                    remoteFile = dto.getCovers().get(0);
                }

                // A null reference link is passed, so this load neither sets nor clears
                // "referenceLinks".
                saveInfoParams(type, title, activityStartTime, activityEndTime, allday, part, speakers, organizers, guests, null,
                        zoomUrl, teamsUrl, otherUrl, location, locationLatitudes, locationLongitudes, hidden, remoteFile);
                // This runs after saveInfoParams, because that overload replaces "item". The
                // attachment and agenda keys are added on top of it before the map is posted.
                saveAttachFiles(dto.getAttachments(), dto.getMeetingStuffs());
                saveAgendaFromRemote(dto.getAgendas());
                getPageValuesSuccess.postValue(meetingCreateParams);
            }

            @Override
            public void onError(Throwable t) {
                networkError.postValue(t);
            }
        });
    }

    /**
     * An empty draftId is replaced by a fixed constant id, so the request always carries one. The
     * empty case is then handled separately in the callback.
     */
    public void getDraftData(String draftId) {
        String finalDraftId = StringUtils.isEmpty(draftId) ? "00000000-0000-0000-0000-000000000000" : draftId;
        model.get_activity_draft_by_id(finalDraftId, new ModelProxy.Response<DraftBoxDto>() {
            @Override
            public void onSuccessful(DraftBoxDto data) {
                // A response without a draftId posts nothing, so observers receive no signal for
                // that case.
                if (data.getDraftId() == null) {
                    return;
                }
                // When the caller gave no id, the raw DraftBoxDto is handed to getDraftSuccess and
                // the form map is left untouched. Only a caller-supplied id fills the form.
                if (StringUtils.isEmpty(draftId)) {
                    getDraftSuccess.postValue(data);
                    return;
                }
                DraftBoxDto.Draft draft = data.getDraft();
                DraftBoxDto.Draft.Base base = draft.getBase();
                String title = base.getTitle();
                String activityStartTime = base.getActivityStartTime();
                String activityEndTime = base.getActivityEndTime();
                String zoomUrl = base.getZoomUrl();
                String teamsUrl = base.getTeamsUrl();
                String otherUrl = base.getOtherUrl();
                String location = base.getLocation();
                double locationLatitudes = base.getLocationLatitudes();
                double locationLongitudes = base.getLocationLongitudes();
                boolean hidden = base.isHidden();
                base.isHasCover();
                boolean allday = base.isAllday();
                int type = base.getType();
                RemoteFile coverFile = null;

                // In a draft the covers are wrapped in an object holding fileInfos. Both the
                // wrapper and its list are checked, and only the first file is used.
                if (draft.getCovers() != null && !DataUtils.isEmpty(draft.getCovers().getFileInfos())) {
                    coverFile = draft.getCovers().getFileInfos().get(0);
                }

                String part = "";
                if (base.getDetail() != null && base.getDetail().getBody() != null && base.getDetail().getBody().length() > 0) {
                    part = base.getDetail().getBody();
                } else {
                    part = base.getPart();
                }
                List<CreateAttendeeDto> organizers = new ArrayList<>();
                List<CreateAttendeeDto> guests = new ArrayList<>();
                List<CreateAttendeeDto> speakers = new ArrayList<>();
                // Each draft role list may be absent. It is guarded so that an empty list, rather
                // than null, is stored for that role.
                if (draft.getOrganizers() != null) {
                    for (OrganizerDto organizer : draft.getOrganizers()) {
                        CreateAttendeeDto createAttendeeDto = new CreateAttendeeDto(organizer);
                        organizers.add(createAttendeeDto);
                    }
                }
                if (draft.getGuests() != null) {
                    for (GuestDto guest : draft.getGuests()) {
                        CreateAttendeeDto createAttendeeDto = new CreateAttendeeDto(guest);
                        guests.add(createAttendeeDto);
                    }
                }
                if (draft.getSpeakers() != null) {
                    for (SpeakerDto speaker : draft.getSpeakers()) {
                        CreateAttendeeDto createAttendeeDto = new CreateAttendeeDto(speaker);
                        speakers.add(createAttendeeDto);
                    }
                }

                saveInfoParams(type, title, activityStartTime, activityEndTime, allday, part, speakers, organizers, guests, null,
                        zoomUrl, teamsUrl, otherUrl, location, locationLatitudes, locationLongitudes, hidden, coverFile);
                // Meeting stuffs come wrapped as well; null is passed on when the draft has no
                // such wrapper.
                saveAttachFiles(draft.getFileInfos(), draft.getMeetingStuffs() != null ? draft.getMeetingStuffs().getFileInfos() : null);
                saveAgendaFromRemote(draft.getAgendas());
                getPageValuesSuccess.postValue(meetingCreateParams);
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    /**
     * Stores the base page fields (title, times, all-day, online flag, hidden, cover, guests,
     * reference link). It reuses any existing item, so the part, URLs and location written by the
     * other saveInfoParams overload survive.
     */
    public void saveBaseInfoParams(String title, String activityStartTime, String activityEndTime, boolean allday, List<CreateAttendeeDto> guests, boolean isOnlineMeeting, boolean hidden, RemoteFile coverFilePath, CreateReferenceLink createReferenceLink) {

        // Editing the existing CreateItemDto in place keeps the fields that other pages own;
        // creating a new one would lose them.
        CreateItemDto dto = (meetingCreateParams.get("item") == null) ? new CreateItemDto() : (CreateItemDto) meetingCreateParams.get("item");
        dto.setTitle(title);
        dto.setActivityStartTime(activityStartTime);
        dto.setActivityEndTime(activityEndTime);
        // For example, isOnlineMeeting true stores type 1. setType below then copies it into the
        // field.
        dto.setType(isOnlineMeeting ? 1 : 0);//0线下 1线上
        dto.setAllday(allday);
        dto.setCoverImage(coverFilePath);
        dto.setHidden(hidden);

        // A null link leaves any earlier "referenceLinks" entry and referenceId as they were.
        if (createReferenceLink != null) {
            meetingCreateParams.put("referenceLinks", Arrays.asList(createReferenceLink));
            dto.setReferenceId(createReferenceLink.getId());
        }

        //封面
        saveCoverFile(coverFilePath);
        //参会人
        meetingCreateParams.put("guests", guests);
        meetingCreateParams.put("item", dto);
        setType(dto.getType());
    }

    /**
     * Builds the "covers" sub-map with four lists. The two delete lists are always empty here, and
     * a null cover leaves all four lists empty, which replaces any earlier covers entry.
     */
    private void saveCoverFile(RemoteFile coverFile) {
        //封面
        Map<String, Object> coverParams = new HashMap<>();
        List<String> attachmentsCoverIds = new ArrayList<>();
        List<String> delAttachments = new ArrayList<String>();
        List<RemoteFile> fileInfos = new ArrayList<>();
        List<String> delFileInfos = new ArrayList<String>();
        coverParams.put("attachments", attachmentsCoverIds);
        coverParams.put("delAttachments", delAttachments);
        coverParams.put("fileInfos", fileInfos);
        coverParams.put("delFileInfos", delFileInfos);
        if (coverFile != null) {
            attachmentsCoverIds.add(coverFile.getId());
            fileInfos.add(coverFile);
        }
        meetingCreateParams.put("covers", coverParams);
    }

    /**
     * Detail-page save. It updates the body, meeting URLs and location on the existing item,
     * replaces "organizers", then refreshes the attachment keys through saveAttachFiles.
     */
    public void saveInfoParams(String body, List<CreateAttendeeDto> organizers, String zoomUrl, String teamsUrl, String webexUrl, String location, double lat, double lng, List<RemoteFile> fileInfos, List<RemoteFile> meetingStuffs) {
        CreateItemDto dto = (meetingCreateParams.get("item") == null) ? new CreateItemDto() : (CreateItemDto) meetingCreateParams.get("item");

        dto.setPart(body);
        dto.setZoomUrl(zoomUrl);
        dto.setTeamsUrl(teamsUrl);
        // The webexUrl argument is stored in the item's otherUrl field.
        dto.setOtherUrl(webexUrl);
        dto.setLocation(location);
        dto.setLocationLatitudes(lat);
        dto.setLocationLongitudes(lng);

        meetingCreateParams.put("item", dto);

        meetingCreateParams.put("organizers", organizers);
        saveAttachFiles(fileInfos, meetingStuffs);
    }

    /**
     * Replaces the whole form with a freshly built CreateItemDto, discarding every earlier item
     * field. Loaders use this overload. The speakers argument is not stored; the "speakers" key is
     * always set to null.
     */
    public void saveInfoParams(int type, String title, String activityStartTime, String activityEndTime, boolean allday, String body, List<CreateAttendeeDto> speakers, List<CreateAttendeeDto> organizers, List<CreateAttendeeDto> guests, CreateReferenceLink createReferenceLink
            , String zoomUrl, String teamsUrl, String webexUrl, String location, double lat, double lng, boolean hidden, RemoteFile coverFile) {
        //演讲者
        meetingCreateParams.put("speakers", null);
        //主办
        meetingCreateParams.put("organizers", organizers);
        //观众
        meetingCreateParams.put("guests", guests);
        //基础信息
        CreateItemDto dto = new CreateItemDto(type, title, activityStartTime, activityEndTime, allday
                , body, zoomUrl, teamsUrl, webexUrl, location, lat, lng, hidden, coverFile);

        // Same rule as in saveBaseInfoParams: the link is recorded in "referenceLinks" and its id
        // on the item.
        if (createReferenceLink != null) {
            meetingCreateParams.put("referenceLinks", Arrays.asList(createReferenceLink));
            dto.setReferenceId(createReferenceLink.getId());
        }
        meetingCreateParams.put("item", dto);
        setType(type);
    }

    /**
     * Writes the download files as a CreateDocumentDto of ids plus files, and the image files
     * under "fileInfos". The image ids are stored under both "attachments" and "bgAttachments" as
     * one shared list; for example, files with ids a and b give [a, b] under both keys.
     */
    public void saveAttachFiles(List<RemoteFile> fileInfos, List<RemoteFile> meetingStuffs) {
        // The list is presized to the number of meeting stuff files.
        List<String> stuffsIds = new ArrayList<>(DataUtils.getSize(meetingStuffs));
        if (!DataUtils.isEmpty(meetingStuffs)) {
            for (RemoteFile remoteFile : meetingStuffs) {
                stuffsIds.add(remoteFile.getId());
            }
        }
        meetingCreateParams.put("meetingStuffs"
                , new CreateDocumentDto(stuffsIds, meetingStuffs));
        //本地图片
        meetingCreateParams.put("fileInfos", fileInfos);
        //封面
        List<String> attachmentsCoverIds = new ArrayList<>(DataUtils.getSize(fileInfos));

        if (!DataUtils.isEmpty(fileInfos)) {
            for (RemoteFile remoteFile : fileInfos) {
                attachmentsCoverIds.add(remoteFile.getId());
            }
        }
        meetingCreateParams.put("attachments", attachmentsCoverIds);
        meetingCreateParams.put("bgAttachments", attachmentsCoverIds);
    }

    /**
     * Stores the editor's agenda list by reference, after each entry has rebuilt its own attribute
     * ids through autoSetAddAttrIds.
     */
    public void saveAgenda(List<SingleAgendaValue> singleAgendaValueList) {
        //重新设置参数列表
        for (SingleAgendaValue singleAgendaValue : singleAgendaValueList) {
            singleAgendaValue.autoSetAddAttrIds();
        }

        meetingCreateParams.put("agendas", singleAgendaValueList);
    }

    /**
     * Converts server agendas into editor SingleAgendaValue entries and their attendees into
     * Members. A null input stores an empty list, so "agendas" is always present afterwards.
     */
    public void saveAgendaFromRemote(List<AgendaDto> agendaDtos) {

        if (agendaDtos == null) {
            meetingCreateParams.put("agendas", new ArrayList<>());
            return;
        }
        List<SingleAgendaValue> singleAgendaValueList = new ArrayList<>();

        for (AgendaDto agendaDto : agendaDtos) {
            SingleAgendaValue singleAgendaValue = new SingleAgendaValue(agendaDto.getId());
            singleAgendaValue.setTopic(agendaDto.getTitle());
            singleAgendaValue.setStartTime(agendaDto.getStartDT());
            singleAgendaValue.setEndTime(agendaDto.getEndDT());
            // Missing agenda files become an empty list so the editor never holds null here.
            singleAgendaValue.setFiles(agendaDto.getFileInfos() == null ? new ArrayList<>() : agendaDto.getFileInfos());
            singleAgendaValue.setIntroduction(agendaDto.getIntroduction());

            List<SingleAgendaValue.Member> speakers = new ArrayList<>();
            // The member list is attached before it is filled. Because it is the same list object,
            // the members added below end up on the agenda.
            singleAgendaValue.setMember(speakers);
            for (AgendaUserDto attendee : agendaDto.getAttendees()) {
                SingleAgendaValue.Member member = new SingleAgendaValue.Member(attendee.getId(), attendee.getAttendeeId());
                member.setTitle(attendee.getTopic());
                member.setUserId(attendee.getUserId());
                member.setName(attendee.getName());
                member.setEmail(attendee.getEmail());
                member.setDescription(attendee.getIntroduction());
                member.setType(attendee.getType());
                member.setStartTime(attendee.getStartDT());
                member.setEndTime(attendee.getEndDT());
                member.setAvatarUrl(attendee.getAvatarUrl());
                speakers.add(member);
            }

            singleAgendaValueList.add(singleAgendaValue);
        }

        meetingCreateParams.put("agendas", singleAgendaValueList);
    }


    /**
     * Returns the stored image list itself, or a new empty list that is not stored in the map.
     */
    public List<RemoteFile> getImageFiles() {
        return meetingCreateParams.get("fileInfos") == null ? new ArrayList<>() : (List<RemoteFile>) meetingCreateParams.get("fileInfos");
    }

    public void saveForum() {
        saveForum(null);
    }

    /**
     * Validates and posts the whole form map as the activity body. Validation runs only when an
     * item exists. A title that standardPrint reduces to empty posts "Title required" and sends
     * nothing.
     */
    public void saveForum(String draftId) {
        if (meetingCreateParams.get("item") != null) {
            CreateItemDto itemDto = (CreateItemDto) meetingCreateParams.get("item");
            if (StringUtils.standardPrint(itemDto.getTitle()).length() == 0) {
                networkError.postValue(new Exception("Title required"));
                return;
            }
            // For offline meetings (type 0) the hidden flag is forced to false before sending.
            if (itemDto != null && itemDto.getType() == 0) {//如果是线下
                itemDto.setHidden(false);
            }
        }
        // The draftId is written into the shared map and stays there for any later request that
        // sends the map.
        if (!StringUtils.isEmpty(draftId)) {
            meetingCreateParams.put("draftId", draftId);
        }
        model.post_activity(meetingCreateParams, new ModelProxy.Response<Map>() {
            @Override
            public void onSuccessful(Map data) {
                saveMeetSuccess.postValue(data);
            }

            @Override
            public void onError(Throwable t) {
                networkError.postValue(t);
            }
        });
    }

    public void saveWebinar() {
        saveWebinar(null);
    }

    /**
     * Sends the same map to post_activity as saveForum does, but without the title check or the
     * hidden reset.
     */
    public void saveWebinar(String draftId) {
        if (!StringUtils.isEmpty(draftId)) {
            meetingCreateParams.put("draftId", draftId);
        }
        model.post_activity(meetingCreateParams, new ModelProxy.Response<Map>() {
            @Override
            public void onSuccessful(Map data) {
                saveMeetSuccess.postValue(data);
            }

            @Override
            public void onError(Throwable t) {
                networkError.postValue(t);
            }
        });
    }

    /**
     * Publishes an already saved activity. An empty id returns without posting any LiveData. The
     * id is passed as an argument and is also put in the body.
     */
    public void publishMeet(String forumId) {
        if (TextUtils.isEmpty(forumId)) return;
        Map<String, Object> params = new HashMap<>(1);
        params.put("id", forumId);

        model.publish_activity(forumId, params, new ModelProxy.Response<Map>() {
            @Override
            public void onSuccessful(Map data) {
                publishMeetSuccess.postValue(data);
            }

            @Override
            public void onError(Throwable t) {
                networkError.postValue(t);
            }
        });
    }

    //清理数据
    @Override
    protected void onCleared() {
        super.onCleared();

        if (model != null) {
            model.destroy();
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Applies the same validation as saveForum, then sends the entire form map nested under
     * "item", plus an "id" when a draft id is given. Unlike saveForum, the draft id is not written
     * into the form map.
     */
    public void saveMeetDraft(String draftId) {
        if (meetingCreateParams.get("item") != null) {
            CreateItemDto itemDto = (CreateItemDto) meetingCreateParams.get("item");
            if (StringUtils.standardPrint(itemDto.getTitle()).length() == 0) {
                networkError.postValue(new Exception("Title required"));
                return;
            }
            if (itemDto != null && itemDto.getType() == 0) {//如果是线下
                itemDto.setHidden(false);
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("item", meetingCreateParams);
        if (!StringUtils.isEmpty(draftId))
            params.put("id", draftId);
        isSaveRequest = true;
        model.save_activity_draft(params, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object data) {
                isSaveRequest = false;
                saveDraftSuccess.postValue(data);
                // completeSaveDraft is posted on both paths, so an observer waiting for the save
                // to finish always hears back.
                completeSaveDraft.postValue(true);
            }

            @Override
            public void onError(Throwable t) {
                completeSaveDraft.postValue(true);
                isSaveRequest = false;
                networkError.postValue(t);
            }
        });
    }

    /**
     * Background variant of saveMeetDraft. A missing item or an empty title makes it return
     * quietly with no error posted, but server failures still reach networkError.
     */
    public void saveMeetDraftSilence(String draftId) {
        if (meetingCreateParams.get("item") == null) return;
        CreateItemDto itemDto = (CreateItemDto) meetingCreateParams.get("item");
        if (StringUtils.standardPrint(itemDto.getTitle()).length() == 0) {
            return;
        }
        if (itemDto != null && itemDto.getType() == 0) {//如果是线下
            itemDto.setHidden(false);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("item", meetingCreateParams);
        if (!StringUtils.isEmpty(draftId))
            params.put("id", draftId);
        isSaveRequest = true;
        model.save_activity_draft(params, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object data) {
                isSaveRequest = false;
                saveDraftSilenceSuccess.postValue(data);
                completeSaveDraft.postValue(true);
            }

            @Override
            public void onError(Throwable t) {
                isSaveRequest = false;
                completeSaveDraft.postValue(true);
                networkError.postValue(t);
            }
        });
    }

    /**
     * Sends caller-supplied params rather than meetingCreateParams.
     */
    public void editMeet(String forumId, Map<String, Object> params) {
        model.change_activity(forumId, params, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object data) {
                editMeetSuccess.postValue(data);
            }

            @Override
            public void onError(Throwable t) {
                networkError.postValue(t);
            }
        });
    }

    /**
     * Same request as editMeet, but success is not reported; only errors are posted.
     */
    public void editMeetSilence(String forumId, Map<String, Object> params) {
        model.change_activity(forumId, params, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object data) {

            }

            @Override
            public void onError(Throwable t) {
                networkError.postValue(t);
            }
        });
    }

    /**
     * Reports whether the user has entered anything worth keeping. An empty map returns false.
     * Otherwise it returns true when any of title, start, end, body or location is non-empty, or
     * when there are attachments, meeting stuff attachments or agendas.
     */
    public boolean isNeedToShowSaveDraftDialog() {
        if (meetingCreateParams == null || meetingCreateParams.size() == 0) {
            return false;
        }
        CreateItemDto itemDto = (CreateItemDto) meetingCreateParams.get("item");
        // The negated conjunction is true once at least one field has text. For example, an empty
        // title with location "Hall A" returns true here.
        if (!(StringUtils.isEmpty(itemDto.getTitle()) && StringUtils.isEmpty(itemDto.getActivityStartTime()) && StringUtils.isEmpty(itemDto.getActivityEndTime()) && StringUtils.isEmpty(itemDto.getBody()) && StringUtils.isEmpty(itemDto.getLocation()))) {
            return true;
        } else if (meetingCreateParams.get("attachments") != null && ((List<String>) meetingCreateParams.get("attachments")).size() > 0) {
            return true;
        } else if (meetingCreateParams.get("meetingStuffs") != null && ((CreateDocumentDto) meetingCreateParams.get("meetingStuffs")).getAttachments().size() > 0) {
            return true;
        } else if (meetingCreateParams.get("agendas") != null && ((List<SingleAgendaValue>) meetingCreateParams.get("agendas")).size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "" when there is no item yet; otherwise returns the start time normalized by
     * standardPrint.
     */
    public String getForumStartTime() {
        CreateItemDto itemDto = (CreateItemDto) meetingCreateParams.get("item");
        if (itemDto == null) {
            return "";
        }
        return StringUtils.standardPrint(itemDto.getActivityStartTime());
    }

    /**
     * Builds a ForumDto preview from the form map alone, without a network call, and posts it
     * through getPreviewDataSuccess. Absent keys become empty lists, so the preview never receives
     * null collections for banners, downloads, agendas or organizers.
     */
    public void preview() {
        ForumDto previewDto = new ForumDto();
        //获取基本信息
        CreateItemDto itemDto = null;
        if (meetingCreateParams.get("item") != null) {
            itemDto = (CreateItemDto) meetingCreateParams.get("item");
        }
        if (itemDto != null) {
            previewDto.setTitle(itemDto.getTitle());
            previewDto.setLocation(itemDto.getLocation());
            previewDto.setLocationLatitudes(itemDto.getLocationLatitudes());
            previewDto.setLocationLongitudes(itemDto.getLocationLongitudes());
            previewDto.setTeamsUrl(itemDto.getTeamsUrl());
            previewDto.setZoomUrl(itemDto.getZoomUrl());
            previewDto.setOtherUrl(itemDto.getOtherUrl());
            previewDto.setActivityStartTime(itemDto.getActivityStartTime());
            previewDto.setActivityEndTime(itemDto.getActivityEndTime());
            ForumDto.DetailDto detailDto = new ForumDto.DetailDto();
            // The item body goes into a DetailDto, which is the same place getMeetData reads the
            // body from.
            detailDto.setBody(itemDto.getBody());
            previewDto.setDetail(detailDto);
        }
        //设置Banner
        if (meetingCreateParams.get("fileInfos") != null) {
            previewDto.setAttachments((List<RemoteFile>) meetingCreateParams.get("fileInfos"));
        } else {
            previewDto.setAttachments(new ArrayList<>());
        }
        //设置Downloads
        if (meetingCreateParams.get("meetingStuffs") != null) {
            previewDto.setMeetingStuffs(((CreateDocumentDto) meetingCreateParams.get("meetingStuffs")).getFileInfos());
        } else {
            previewDto.setMeetingStuffs(new ArrayList<>());
        }
        //设置agenda
        if (meetingCreateParams.get("agendas") != null) {
            // The stored SingleAgendaValue list is handed over through a raw List type; its
            // elements are not converted.
            previewDto.setAgendas((List) meetingCreateParams.get("agendas"));
        } else {
            previewDto.setAgendas(new ArrayList<>());
        }
        //设置Organizer
        List<OrganizerDto> organizers = new ArrayList<>();
        if (meetingCreateParams.get("organizers") != null) {
            // Only userId, name, email and introduction are copied from each form attendee into
            // OrganizerDto.
            for (CreateAttendeeDto createAttendeeDto : (List<CreateAttendeeDto>) meetingCreateParams.get("organizers")) {
                OrganizerDto organizerDto = new OrganizerDto();
                organizerDto.setUserId(createAttendeeDto.getUserId());
                organizerDto.setName(createAttendeeDto.getName());
                organizerDto.setEmail(createAttendeeDto.getEmail());
                organizerDto.setIntroduction(createAttendeeDto.getIntroduction());
                organizers.add(organizerDto);
            }
        }
        previewDto.setOrganizers(organizers);
        //设置Owner
        UserL3Cache.User user = UserL3Cache.getInstance().getCache();
        if (user != null) {
            OwnerDto ownerDto = new OwnerDto();
            ownerDto.setId(user.getUserId());
            ownerDto.setDisplayName(user.getDisplayName());
            ownerDto.setTitle(user.getTitle());
            ownerDto.setCertified(user.isCertified());
            ownerDto.setMemberType(user.getUserType());
            previewDto.setOwner(ownerDto);
        }
        getPreviewDataSuccess.postValue(previewDto);
    }
}
