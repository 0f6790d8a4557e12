package com.obvivex.betalksdk.meet.controller;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.controller.ChatConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper over the SDK meet session configuration. Every getter and setter reads or writes the one
 * inner object, so each is/set pair reflects a single stored option, and this class keeps no other
 * state. No setter validates its argument. Only setMapType and setExtraAddFileEntries convert
 * values, through ApiAdapters; all others pass them on unchanged.
 */
public class MeetSessionConfig {
    private com.belrazo.sdk.meet.controller.MeetSessionConfig moxConfig;

    /**
     * 创建默认设置的会议会话配置对象<br>
     * Create meet session configuration object with default settings.
     */
    public MeetSessionConfig() {
        // Creates a fresh inner config, so every option starts at the SDK's defaults rather than
        // at any value chosen here.
        this.moxConfig = new com.belrazo.sdk.meet.controller.MeetSessionConfig();
    }

    /**
     * Shares the given object rather than copying it. Changes made through this wrapper are seen
     * by every other holder of the same inner config, and the reverse.
     */
    public MeetSessionConfig(com.belrazo.sdk.meet.controller.MeetSessionConfig mxMeetSessionConfig) {
        this.moxConfig = mxMeetSessionConfig;
    }

    /**
     * Null-safe unwrap used by MeetSessionController.setMeetSessionConfig. It returns the inner
     * object itself, and no copy is made on this side.
     */
    public static com.belrazo.sdk.meet.controller.MeetSessionConfig getMeetSessionConfig(MeetSessionConfig meetSessionConfig) {
        return meetSessionConfig == null ? null : meetSessionConfig.moxConfig;
    }

    /**
     * 获取会议背景颜色<br>
     * Gets the background color of the meet session.
     *
     * @return 颜色值<br>Color value
     */
    public int getMeetBackgroundColor() {
        return this.moxConfig.getMeetBackgroundColor();
    }

    /**
     * 会议成员是否启用对主持人或者演讲者关闭个人摄像机<br>
     * Specifies whether a meet attendee could activate his or her camera.
     *
     * @return 若成员启用，返回true，否则返回false<br>Returns {@code true} if the user could activate his or her camera, otherwise, returns {@code false}.
     */
    public boolean isActivateCameraByAttendeeEnabled() {
        return this.moxConfig.isActivateCameraByAttendeeEnabled();
    }

    /**
     * 获取当成员入会时是否以静音加入会议<br>
     * Specifies whether attendee joins with mute on before.
     *
     * @return 若成员启用进入静音，返回true，否则返回false<br>Returns {@code true} if the attendee joins with audio muted, otherwise, returns {@code false}.
     */
    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return this.moxConfig.isAttendeeJoinVoIPMutedEnabled();
    }

    /**
     * Gets the option to automatically join the meet audio call.
     *
     * @return Returns {@code true} if the audio joins automatically, otherwise, returns {@code false}.
     */
    public boolean isAutoJoinVoIPEnabled() {
        return this.moxConfig.isAutoJoinVoIPEnabled();
    }

    /**
     * 若主持人启用，开始会议时自动录制会议<br>
     * Gets the setting of whether automatically starts recording when meeting starts.
     *
     * @return 若启用开始自动录制，返回true，否则返回false<br>Returns {@code true} if recording is automatically started, otherwise, returns {@code false}.
     */
    public boolean isAutoRecordingEnabled() {
        return this.moxConfig.isAutoRecordingEnabled();
    }

    /**
     * Gets the option to automatically start the local video for the host.
     *
     * @return Returns {@code true} if the host's video starts automatically, otherwise, returns {@code false}.
     */
    public boolean isAutoStartVideoEnabled() {
        return this.moxConfig.isAutoStartVideoEnabled();
    }

    /**
     * 获取是否启用会议屏幕裁剪<br>
     * Gets whether clipping the meet screen is enabled.
     *
     * @return 若启用，返回true，否则返回false<br>Returns {@code true} if enabled, otherwise, returns {@code false}.
     */
    public boolean isClipMeetScreenEnabled() {
        return this.moxConfig.isClipMeetScreenEnabled();
    }

    /**
     * Gets the setting of whether invite suggested participants.
     *
     * @return 若启用开始开始邀请建议成员，返回true，否则返回false<br>Returns {@code true} if the suggested participants invitation is enabled, otherwise, returns {@code false}.
     */
    public boolean isInviteParticipantEnabled() {
        return this.moxConfig.isInviteParticipantEnabled();
    }

    /**
     * 获取是否显示会议号码<br>
     * Specifies whether meet display id is enabled
     *
     * @return 若显示，返回true，否则返回false<br>Returns {@code true} if the meet display id is displayed, otherwise, returns {@code false}.
     */
    public boolean isMeetIDEnabled() {
        return this.moxConfig.isMeetIDEnabled();
    }

    /**
     * 获取会议会话是否启用最小化视图 <br>
     * Gets the setting of whether the minimum of the meet view is enabled.
     *
     * @return 若启用最小化，返回true，否则返回false<br>Returns {@code true} if the minimum of the view is enabled, otherwise, returns {@code false}.
     */
    public boolean isMinimizeViewEnabled() {
        return this.moxConfig.isMinimizeViewEnabled();
    }

    /**
     * 感应距离，将会拨通电话时屏幕是否熄灭行为控制<br>
     * Specifies whether prevent the screen from turning off during a call if the proximity sensor detect that something is close to the screen.
     *
     * @return true, 拨通电话时关闭屏幕，false则不关闭<br>true, the screen will be turned off if the proximity sensor detect that something is close to the screen, otherwise, will not be turned off.
     */
    public boolean isProximityMonitoringEnabled() {
        return this.moxConfig.isProximityMonitoringEnabled();
    }

    /**
     * 是否启用主持人/演讲者开启录制菜单<br>
     * Specifies whether recording in meets is enabled.
     *
     * @return 若会议启用录制返回true，否则返回false<br>Returns {@code true} if the recording in meet is enabled, otherwise, returns {@code false}.
     */
    public boolean isRecordingEnabled() {
        return this.moxConfig.isRecordingEnabled();
    }

    /**
     * 会议结束时是否保存会议共享文件<br>
     * Gets the Save Meet Files option setting.
     *
     * @return 若保存，返回true，否则返回false<br>Returns {@code true} if meet share files are saved when meeting ends, otherwise, returns {@code false}.
     */
    public boolean isSaveMeetFilesEnabled() {
        return this.moxConfig.isSaveMeetFilesEnabled();
    }

    /**
     * 获取是否启用电话<br>
     * Specifies whether telephony is enabled.
     *
     * @return 若启用电话，返回true，否则返回false<br>Returns {@code true} if telephony is allowed(dial-in and dial-out), otherwise, returns {@code false}.
     */
    public boolean isTelephonyEnabled() {
        return this.moxConfig.isTelephonyEnabled();
    }

    /**
     * Gets the option of the attendee unmuting oneself.
     *
     * @return Returns {@code true} if attendee unmuting themselves is allowed, otherwise, returns {@code false}.
     */
    public boolean isUnmuteByAttendeeEnabled() {
        return this.moxConfig.isUnmuteByAttendeeEnabled();
    }

    /**
     * Gets the option of the host unmuting the audio of any participant.
     *
     * @return Returns {@code true} if the host could unmute any participant, otherwise, returns {@code false}.
     */
    public boolean isUnmuteByHostEnabled() {
        return this.moxConfig.isUnmuteByHostEnabled();
    }

    /**
     * Gets the option of the presenter unmuting the audio of any participant.
     *
     * @return Returns {@code true} if the presenter could unmute any participant, otherwise, returns {@code false}.
     */
    public boolean isUnmuteByPresenterEnabled() {
        return this.moxConfig.isUnmuteByPresenterEnabled();
    }

    /**
     * 获取是否启用视频<br>
     * Specifies whether video conferencing is enabled
     *
     * @return 若启用视频，返回true，否则返回false<br>Returns {@code true} if video conferencing is enabled, otherwise, returns {@code false}.
     */
    public boolean isVideoEnabled() {
        return this.moxConfig.isVideoEnabled();
    }

    /**
     * 获取是否启用VoIP语音电话<br>
     * Specifies whether audio conferencing is enabled.
     *
     * @return 若启用VoIP语音电话，返回true，否则返回false<br>Returns {@code true} if VoIP audio is enabled, otherwise, returns {@code false}.
     */
    public boolean isVoIPEnabled() {
        return this.moxConfig.isVoIPEnabled();
    }

    /**
     * 主持人活动摄像机参与者将为会议演讲者，禁用将去设置演讲者<br>
     * Specifies whether the Activate Camera by Attendee option is enabled.
     *
     * @param enabled true: 演讲者; false: 不设置。<br>true : the Activate Camera by Attendee option is enabled; false : the Activate Camera by Attendee option is disabled.
     */
    public void setActivateCameraByAttendeeEnabled(boolean enabled) {
        this.moxConfig.setActivateCameraByAttendeeEnabled(enabled);
    }

    /**
     * Sets if attendee join the audio with mute on.
     *
     * @param enabled $true : attendee muted, $false : normal audio on joining the audio call.
     */
    public void setAttendeeJoinVoIPMutedEnabled(boolean enabled) {
        this.moxConfig.setAttendeeJoinVoIPMutedEnabled(enabled);
    }

    /**
     * Sets the option to automatically join the audio call.
     *
     * @param autoJoin true: Joins automatically,false: Prompts the meet participant to join the audio call.
     */
    public void setAutoJoinVoIPEnabled(boolean autoJoin) {
        this.moxConfig.setAutoJoinVoIPEnabled(autoJoin);
    }

    /**
     * Sets the setting of whether recording of the meet starts automatically when meeting starts.
     *
     * @param autoRecording true : 开始会议时开始自动录制;false: 自动录制未启用。<br>true : When the meeting starts, recording starts automatically false: Auto Recording is disabled.
     */
    public void setAutoRecordingEnabled(boolean autoRecording) {
        this.moxConfig.setAutoRecordingEnabled(autoRecording);
    }

    /**
     * Sets the option to auto-start the local video for the host or not.
     * If this option is enabled, once the host enter the meet the video will start automatically.
     *
     * @param autoStartVideo true : enable, false : disable.
     */
    public void setAutoStartVideoEnabled(boolean autoStartVideo) {
        this.moxConfig.setAutoStartVideoEnabled(autoStartVideo);
    }

    /**
     * 设置是否启用会议屏幕裁剪<br>
     * Sets whether clipping the meet screen is enabled.
     *
     * @param clipMeetScreen true : 启用, false : 停用
     */
    public void setClipMeetScreenEnabled(boolean clipMeetScreen) {
        this.moxConfig.setClipMeetScreenEnabled(clipMeetScreen);
    }

    /**
     * 设置是否启用邀请建议成员<br>
     * Sets the setting of the suggested participants.
     *
     * @param enabled true : 开启建议成员邀请;false : 关闭建议成员邀请。<br>true : the suggested participants invitation is enabled; false : the suggested participants invitation is disabled.
     */
    public void setInviteParticipantEnabled(boolean enabled) {
        this.moxConfig.setInviteParticipantEnabled(enabled);
    }

    /**
     * 设置当前会议背景色<br>
     * Sets background color of the meet session.
     *
     * @param color 颜色值<br>Color value
     */
    public void setMeetBackgroundColor(int color) {
        // The int goes through unchanged, with no conversion or range check here.
        this.moxConfig.setMeetBackgroundColor(color);
    }

    /**
     * 设置是否启用会议号码显示<br>
     * Set the meet display id can be shown in the title or not.
     *
     * @param enabled true, 在标题栏处将会显示当前会议号码，否则不显示<br>{@code true} to display the meet id in the title, otherwise {@code false}.
     */
    public void setMeetIDEnabled(boolean enabled) {
        this.moxConfig.setMeetIDEnabled(enabled);
    }

    /**
     * 设置会议会话是否启用最小化视图<br>
     * Sets whether minimize the meet view.
     *
     * @param minimizeEnabled 若允许，传入true，否则传入false<br>{@code true} if the minimum of the view is allowed, otherwise {@code false}.
     */
    public void setMinimizeViewEnabled(boolean minimizeEnabled) {
        this.moxConfig.setMinimizeViewEnabled(minimizeEnabled);
    }

    /**
     * 感应器检测是否有物体靠近屏幕时阻止拨通电话时屏幕点亮<br>
     * Specifies whether prevent the screen from turning off during a call if the proximity sensor detect that something is close to the screen.
     *
     * @param enabled true，电话拨通时如果有物体靠近屏幕时阻止屏幕点亮,false，不阻止。<br>true, prevent the screen from turning off if the proximity sensor detect that something is close to the screen,otherwise, will not prevent.
     */
    public void setProximityMonitoringEnabled(boolean enabled) {
        this.moxConfig.setProximityMonitoringEnabled(enabled);
    }

    /**
     * 设置是否启用主持人/演讲者开启录制菜单<br>
     * Specifies whether recording in meets is enabled.
     *
     * @param enabled true 将在更多菜单中启用录制 false 将在更多菜单中启用停用录制<br>
     *                   true, the recording in meet is enabled, otherwise, it is disabled.
     */
    public void setRecordingEnabled(boolean enabled) {
        this.moxConfig.setRecordingEnabled(enabled);
    }

    /**
     * 设置会议结束时是否保存会议共享文件<br>
     * Sets the Save Meet Files option.
     *
     * @param save true : 启用保存（结束会议时保存）false : 不保存。<br>true : the Save Meet Files option is enabled; false : the Save Meet Files option is disabled.
     */
    public void setSaveMeetFilesEnabled(boolean save) {
        this.moxConfig.setSaveMeetFilesEnabled(save);
    }

    /**
     * 设置电话是否启用<br>
     * Specifies whether telephony is enabled.
     *
     * @param enabled true, 启用电话(将显示拨入和拨号会议参数) ,false, 未启用电话。<br>true, telephony is enabled (dial-in and dial-out), otherwise, it is disabled.
     */
    public void setTelephonyEnabled(boolean enabled) {
        this.moxConfig.setTelephonyEnabled(enabled);
    }

    /**
     * Sets the option to unmute oneself.
     *
     * @param enabled true : 允许参会者取消静音, false : 不允许参会者取消静音。<br>true : meet attendees can unmute themselves, false : meet attendees cannot unmute themselves.
     */
    public void setUnmuteByAttendeeEnabled(boolean enabled) {
        this.moxConfig.setUnmuteByAttendeeEnabled(enabled);
    }

    /**
     * Sets the option to allow the host to unmute any participant.
     *
     * @param enabled true : 允许主持人将与会者取消静音, false : 不允许主持人将与会者取消静音。<br>true : the host could unmute any participant, false : the host could NOT unmute any participant.
     */
    public void setUnmuteByHostEnabled(boolean enabled) {
        this.moxConfig.setUnmuteByHostEnabled(enabled);
    }

    /**
     * Sets the option to allow the presenter to unmute any participant.
     *
     * @param enabled true : 允许演讲者将与会者取消静音, false : 不允许演讲者将与会者取消静音。<br>true : the presenter could unmute any participant, false : the presenter could NOT unmute any participant.
     */
    public void setUnmuteByPresenterEnabled(boolean enabled) {
        this.moxConfig.setUnmuteByPresenterEnabled(enabled);
    }

    /**
     * 设置是否启用视频<br>
     * Specifies whether video conferencing is enabled
     *
     * @param enabled 若启用视频，传入true，否则传入false<br>{@code true} if video conferencing is enabled, otherwise {@code false}.
     */
    public void setVideoEnabled(boolean enabled) {
        this.moxConfig.setVideoEnabled(enabled);
    }

    /**
     * 设置是否启用VoIP语音电话<br>
     * Specifies whether VoIP audio is enabled.
     *
     * @param enabled 若设置为启用VoIP语音电话，则传入true，否则传入false<br>Specifies {@code true} if VoIP audio is enabled, otherwise, specifies {@code false}.
     */
    public void setVoIPEnabled(boolean enabled) {
        this.moxConfig.setVoIPEnabled(enabled);
    }

    /**
     * get the content of the object
     */
    @Override
    public String toString() {
        // The text comes entirely from the inner config's own toString.
        return this.moxConfig.toString();
    }

    /**
     * 入会时是否自动向与会者共享主持人当前位置。
     * Returns whether automatically share host's current location to other participants
     * when join the meeting.
     *
     * @return true : 自动共享, false : 不自动共享<br>
     * true : automatically share the location, false : not automatically share the location.
     */
    public boolean isAutoShareHostLocation() {
        // Unlike most options here, this pair has no "Enabled" suffix, but the getter and setter
        // still share one stored value.
        return this.moxConfig.isAutoShareHostLocation();
    }

    /**
     * 设置入会时是否自动向与会者共享主持人当前位置
     * Sets whether automatically share host's current location to others participants
     * when join the meeting.
     *
     * @param autoShareLocation true : 自动共享, false : 不自动共享<br>
     *                          true : automatically share the location, false : not automatically share the location.
     */
    public void setAutoShareHostLocation(boolean autoShareLocation) {
        this.moxConfig.setAutoShareHostLocation(autoShareLocation);
    }

    /**
     * 获取是否允许分享位置功能
     * Gets whether the location is enabled.
     *
     * @return true 允许, false 不允许<br>true : the location is enabled, false : the location is disabled.
     */
    public boolean isLocationEnabled() {
        return this.moxConfig.isLocationEnabled();
    }

    /**
     * 设置是否启用“位置”功能
     * Sets whether the location is enabled.
     *
     * @param locationEnabled true : 开启位置功能, false : 关闭位置功能。<br>true : the location is enabled, false : the location is disabled.
     */
    public void setLocationEnabled(boolean locationEnabled) {
        this.moxConfig.setLocationEnabled(locationEnabled);
    }

    /**
     * 设置显示的地图类型
     * Sets the type of the map.
     *
     * @param mapType 地图类型<br>The map type
     */
    public void setMapType(ChatConfig.MapType mapType) {
        // ChatConfig.MapType belongs to this SDK; ApiAdapters maps it to the SDK-side enum before
        // it is stored.
        this.moxConfig.setMapType(ApiAdapters.toMoxMapType(mapType));
    }

    /**
     * 获取更多菜单里面上传文件的扩展列表
     * Gets an extra list of add-file entries.
     *
     * @return The entry list
     */
    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        // Entries are converted from SDK types by ApiAdapters on each call.
        return ApiAdapters.toAddFileEntries(this.moxConfig.getExtraAddFileEntries());
    }

    /**
     * 设置更多菜单里面上传文件的扩展列表
     * Sets an extra list of add-file entries.
     *
     * @param extraAddFileEntries The entry list
     */
    public void setExtraAddFileEntries(ArrayList<ChatConfig.AddFileEntry> extraAddFileEntries) {
        // Entries are converted to SDK types by ApiAdapters before being stored; the getter above
        // converts them back.
        this.moxConfig.setExtraAddFileEntries(ApiAdapters.toMoxAddFileEntries(extraAddFileEntries));
    }


    /**
     * Reads the same stored option that setMeetLinkEnabled writes.
     */
    public boolean isMeetLinkEnabled() {
        return moxConfig.isMeetLinkEnabled();
    }

    public void setMeetLinkEnabled(boolean meetLinkEnabled) {
        moxConfig.setMeetLinkEnabled(meetLinkEnabled);
    }
}
