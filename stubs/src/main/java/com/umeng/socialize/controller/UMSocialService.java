// Stand-in for the Umeng social SDK (not available here): keeps the content set for each platform; postShare records
// the platform and its content in posts and reports success (200) to the listener.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	public static final int SUCCESS = 200;

	public final List<BaseShareContent> posts = new ArrayList<BaseShareContent>();
	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.platform, content);
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		posts.add(contents.get(platform));
		listener.onComplete(platform, SUCCESS, new SocializeEntity(descriptor));
	}
}
