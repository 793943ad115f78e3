/*
 * Stand-in for the ads server of the app's ads part (cn.mivetro.luop): the recommended-app list, page by page, and
 * the push messages, both for the app key the app sends (s_appkey), taken from the public lists below (a run may
 * set them); the pictures they name are small PNGs drawn and served here (/ads/img?name=...).
 */
package cn.mivetro.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** Endpoints of the server stand-in for one part of the app (see StubServer). */
public class AdsApi {
	/** One recommended app; picture and url without "://" name a picture / file served here. */
	public static class App {
		public String appKey = "mysport", name, picture, url, size, des;
		public int sort;
	}

	/**
	 * One push message: type 1 full-screen image (adImageUrl), 2 HTML detail, 3 download (downloadUrl);
	 * cycleType 1 month, 2 week, 3 day, 4 time bucket; count = how many times the app shows it per cycle.
	 */
	public static class Push {
		public String appKey = "mysport", title = "", detail = "", iconUrl = "", adImageUrl = "", downloadUrl = "";
		public int id, type, cycleType, count;
	}

	final StubServer server;
	public final List<App> apps = new CopyOnWriteArrayList<App>();
	public final List<Push> pushes = new CopyOnWriteArrayList<Push>();

	AdsApi(StubServer server) {
		this.server = server;
		for (int i = 1; i <= 23; i++) {
			App a = new App();
			a.name = "推荐应用 " + i;
			a.picture = "app" + i + ".png";
			a.url = "app" + i + ".apk";
			a.size = (i * 7 % 20 + 1) + "." + i % 10 + "M";
			a.des = "<p><b>" + a.name + "</b>: 健康生活的好帮手。</p>";
			a.sort = i;
			apps.add(a);
		}
		Push p = new Push();
		p.id = 1;
		p.type = 2;
		p.cycleType = 3;
		p.count = 1;
		p.title = "运动小贴士";
		p.detail = "<h3>运动小贴士</h3><p>每天走一万步，记得多喝水。</p>";
		pushes.add(p);

		server.routes.put("/ads/appRecommend", c -> {
			List<App> list = new ArrayList<App>();
			for (App a : apps)
				if (a.appKey.equals(c.get("s_appkey")))
					list.add(a);
			list.sort(Comparator.comparingInt(a -> a.sort));
			int rows = StubServer.parseInt(c.get("rows")), from = (StubServer.parseInt(c.get("page")) - 1) * rows;
			if (rows <= 0 || from < 0)
				return StubServer.fail(1, "bad page");
			JSONArray data = new JSONArray();
			for (App a : list.subList(Math.min(from, list.size()), Math.min(from + rows, list.size()))) {
				JSONObject o = new JSONObject();
				o.put("s_name", a.name);
				o.put("s_pictures", here(a.picture, "/ads/img"));
				o.put("s_url", here(a.url, "/ads/file"));
				o.put("s_size", a.size);
				o.put("s_des", a.des);
				o.put("n_sort", a.sort);
				data.add(o);
			}
			JSONObject o = StubServer.ok();
			o.put("data", data);
			o.put("total", list.size());
			return o;
		});
		server.routes.put("/ads/pushMsg", c -> {
			JSONArray data = new JSONArray();
			for (Push p2 : pushes) {
				if (!p2.appKey.equals(c.get("s_appkey")))
					continue;
				JSONObject o = new JSONObject();
				o.put("n_id", p2.id);
				o.put("type", p2.type);
				o.put("cycleType", p2.cycleType);
				o.put("count", p2.count);
				o.put("title", p2.title);
				o.put("detail", p2.detail);
				o.put("iconUrl", here(p2.iconUrl, "/ads/img"));
				o.put("adImageUrl", here(p2.adImageUrl, "/ads/img"));
				o.put("downloadUrl", here(p2.downloadUrl, "/ads/file"));
				data.add(o);
			}
			JSONObject o = StubServer.ok();
			o.put("data", data);
			return o;
		});
		server.routes.put("/ads/img", c -> png(c.get("name")));
		server.routes.put("/ads/file", c -> ("file " + c.get("name")).getBytes("UTF-8"));
	}

	/** A name (no "://") as the address of route on this server; full addresses and "" as they are. */
	private String here(String name, String route) {
		return name == null || name.isEmpty() || name.contains("://") ? name : server.baseUrl() + route + "?name=" + name;
	}

	/** A 64x64 PNG in a colour taken from the name, with a lighter band. */
	static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		Color color = new Color(name.hashCode() & 0x7f7f7f);
		g.setColor(color);
		g.fillRect(0, 0, 64, 64);
		g.setColor(color.brighter().brighter());
		g.fillRect(0, 40, 64, 12);
		g.dispose();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}
}
