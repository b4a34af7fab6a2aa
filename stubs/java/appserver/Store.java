// Stand-in for the app's server, which can't be had here: its data, kept in memory, and its calls.
package appserver;

import appserver.AppServer.Answer;
import appserver.AppServer.Call;
import appserver.AppServer.Part;
import appserver.AppServer.Request;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The app server's data, kept in memory, and its calls under service2/, api/ and push/. Rows are
 * maps holding the keys and value forms the app reads; times are "yyyy-MM-dd HH:mm:ss" in GMT-7.
 */
final class Store {

	private static final String SESSION_COOKIE = "SESSIONID";
	private static final List<String> CONTACT_FLAGS = Arrays.asList("family", "friends", "work",
			"places", "star", "study", "watch");
	private static final List<String> MESSAGE_FLAGS = Arrays.asList("been_read", "replied", "draft",
			"is_sms", "is_msg", "is_img", "been_deleted_by_from", "been_deleted_by_to");
	private static final List<String> CALL_FLAGS = Arrays.asList("been_read", "been_deleted_by_from",
			"been_deleted_by_to");
	private static final int THUMBNAIL_WIDTH = 150;

	/** A stored row, answered as a JSON object. */
	static final class Row extends LinkedHashMap<String, Object> {
		Row with(String key, Object value) {
			put(key, value);
			return this;
		}

		String text(String key) {
			Object value = get(key);
			return value == null ? "" : value.toString();
		}

		long id(String key) {
			return Store.id(text(key));
		}
	}

	private final AppServer server;
	private final List<Row> cities = new ArrayList<>();
	private final Map<Long, Row> users = new TreeMap<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<Long, Row> messages = new TreeMap<>();
	private final Map<Long, Row> callLog = new TreeMap<>();
	private final List<Row> contacts = new ArrayList<>();
	private final Map<Long, Row> links = new TreeMap<>();
	private final Map<Long, Row> phoneNumbers = new TreeMap<>();
	private final List<Row> hubPosts = new ArrayList<>();
	private final Map<String, Long> conversations = new HashMap<>();
	private final Map<Long, Row> pushRegistrations = new HashMap<>();
	private final Map<String, Long> lastIds = new HashMap<>();

	Store(AppServer server) {
		this.server = server;
		loadCities();
	}

	void addCalls(Map<String, Call> calls) {
		String s = "service2/";
		calls.put(s + "login.php", this::login);
		calls.put(s + "register_user_v2.php", this::registerUser);
		calls.put(s + "check_email.php", this::checkEmail);
		calls.put(s + "check_username.php", this::checkUserName);
		calls.put(s + "getuser_v2.php", this::getUser);
		calls.put(s + "usersearch_v2.php", this::searchUsers);
		calls.put(s + "locationv2.php", this::locations);
		calls.put(s + "syncrecentcontact_v2.php", this::recentContacts);
		calls.put(s + "synccontactfrom_v2.php", this::contacts);
		calls.put(s + "getcontact_v2.php", this::getContact);
		calls.put(s + "updatecontact_v2.php", this::updateContact);
		calls.put(s + "deletecontact.php", this::deleteContact);
		calls.put(s + "syncuserlinkfrom_v2.php", this::links);
		calls.put(s + "updateblurb.php", this::updateBlurb);
		calls.put(s + "posthub.php", this::postHub);
		calls.put(s + "synchubfrom.php", this::hubPosts);
		calls.put(s + "getunread_v2.php", this::unread);
		calls.put(s + "getrecentuserphonenumber_v2.php", this::recentPhoneNumber);
		calls.put(s + "syncuserphonenumberfrom_v2.php", this::phoneNumbers);
		calls.put(s + "updateuserphonenumber_v2.php", this::updatePhoneNumber);
		calls.put(s + "deleteuserphonenumber.php", this::deletePhoneNumber);
		calls.put(s + "syncmessagefrom_v2.php", this::allMessages);
		calls.put(s + "user_message_v2.php", this::messagesWithPeer);
		calls.put(s + "user_message_last_row.php", this::lastMessageWithPeer);
		calls.put(s + "synccallfrom_v2.php", this::calls);
		calls.put(s + "synccallto_v2.php", this::syncCall);
		calls.put(s + "upload_profilepic.php", this::uploadProfilePicture);
		calls.put(s + "upload_profileaudio.php", this::uploadProfileAudio);
		calls.put(s + "upload_chatImage.php", this::uploadChatImage);
		calls.put("api/syncmessage.php", this::syncMessage);
		calls.put("api/updateprofile.php", this::updateProfile);
		calls.put("api/updateuserlink.php", this::updateLink);
		calls.put("api/findContacts.php", this::findContacts);
		calls.put("push/register.php", this::registerPush);
	}

	// ---- users and sessions

	private Object login(Request r) {
		Row user = userByEmail(r.param("email_address", ""));
		if (user == null || !user.text("password").equals(r.param("password")))
			return result("false", "Wrong email address or password");
		return signedIn(user, user);
	}

	private Object registerUser(Request r) {
		String email = r.param("email_address", "");
		String name = r.param("user_name", "");
		Row city = city(id(r.param("city_id")));
		if (email.isEmpty() || userByEmail(email) != null)
			return result("false", "This email address is already registered");
		if (name.isEmpty() || userNameTaken(name, city == null ? 0 : city.id("country_id")))
			return result("false", "This ID is already taken");
		long userId = newId("user");
		String phoneNumber = r.param("phone_number", "");
		Row user = new Row().with("user_id", userId).with("user_name", name).with("first_name", "")
				.with("last_name", "").with("profile_picture", "").with("playback_audio", "")
				.with("user_name_prefix", city == null ? "" : city.get("country_prefix"))
				.with("password", r.param("password", "")).with("blurb", "").with("phone_number", phoneNumber)
				.with("city_id", city == null ? null : city.get("city_id"))
				.with("country_id", city == null ? 0 : city.get("country_id"))
				.with("gender_id", r.param("gender", "").matches("\\d+") ? Integer.valueOf(r.param("gender")) : null)
				.with("region_id", null)
				.with("country_prefix", city == null ? "" : city.get("country_prefix"))
				.with("phone_code", city == null ? "" : city.get("phone_code")).with("email_address", email)
				.with("carrier_name", "").with("city_name", city == null ? "" : city.get("city"))
				.with("country_name", city == null ? "" : city.get("country")).with("post_hub", "")
				.with("profile_access", r.param("profile_access", ""));
		users.put(userId, user);
		// The number given at registration is the user's first (current) phone number.
		if (!phoneNumber.isEmpty())
			putPhoneNumber(newId("phone_number"), userId, 0, 0, phoneNumber, now());
		return signedIn(result("true", ""), user);
	}

	/** The answer with a new session cookie bound to the user. */
	private Answer signedIn(Object body, Row user) {
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, user.id("user_id"));
		return Answer.json(body).header("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
	}

	private Object checkEmail(Request r) {
		return new Row().with("result", String.valueOf(userByEmail(r.param("email_address", "")) != null));
	}

	private Object checkUserName(Request r) {
		return new Row().with("result", userNameTaken(r.param("user_name", ""), id(r.param("country_id"))));
	}

	private Object getUser(Request r) {
		Row user = users.get(id(r.param("user_id")));
		return user != null ? user : new Row();
	}

	/** Users whose name holds q, in the country with that prefix (any if empty). */
	private Object searchUsers(Request r) {
		String part = r.param("q", "").toLowerCase();
		String prefix = r.param("prefix", "");
		List<Row> found = new ArrayList<>();
		for (Row user : users.values()) {
			if (user.text("user_name").toLowerCase().contains(part)
					&& (prefix.isEmpty() || prefix.equalsIgnoreCase(user.text("country_prefix")))) {
				Row row = new Row();
				row.putAll(user);
				row.remove("password");
				row.put("city", row.remove("city_name"));
				row.put("country", row.remove("country_name"));
				found.add(row);
			}
		}
		return found;
	}

	private Object updateProfile(Request r) {
		Row user = checkedUser(r);
		if (user == null)
			return "response=wrong password";
		user.put("first_name", r.param("firstname", ""));
		user.put("last_name", r.param("lastname", ""));
		user.put("profile_access", r.param("profile_access", ""));
		return "response=ok";
	}

	private Object updateBlurb(Request r) {
		Row user = sessionUser(r);
		if (user == null)
			return notSignedIn();
		user.put("blurb", r.param("blurb", ""));
		return ok();
	}

	private Object registerPush(Request r) {
		long userId = id(r.param("user_id"));
		pushRegistrations.put(userId, new Row().with("user_id", userId)
				.with("appversion", r.param("appversion", "")).with("devicemodel", r.param("devicemodel", ""))
				.with("osversion", r.param("osversion", "")).with("regId", r.param("regId", ""))
				.with("last_update", now()));
		return "response=ok";
	}

	/** Names of the users whose phone number is in the JSON array sent. */
	private Object findContacts(Request r) {
		Set<String> numbers = new HashSet<>(Json.readArray(new String(r.body, StandardCharsets.UTF_8)));
		Set<Long> owners = new HashSet<>();
		for (Row number : phoneNumbers.values())
			if (numbers.contains(number.text("phone_number")))
				owners.add(number.id("user_id"));
		List<String> names = new ArrayList<>();
		for (Row user : users.values())
			if (numbers.contains(user.text("phone_number")) || owners.contains(user.id("user_id")))
				names.add(user.text("user_name"));
		return names;
	}

	/** Cities whose name starts with q, as the location suggestions read them. */
	private Object locations(Request r) {
		String start = r.param("q", "").trim().toLowerCase();
		List<Row> found = new ArrayList<>();
		for (Row city : cities)
			if (city.text("city").toLowerCase().startsWith(start))
				found.add(new Row().with("CityId", city.get("city_id")).with("City", city.get("city"))
						.with("Code", city.get("code")).with("Country", city.get("country"))
						.with("CountryId", city.get("country_id")));
		return found;
	}

	// ---- contacts, links, hub posts, phone numbers

	/** Everyone with a message or call with the user, newest interaction first. */
	private Object recentContacts(Request r) {
		long me = id(r.param("user_id"));
		Map<Long, Long> newest = new HashMap<>();
		for (Map<Long, Row> table : Arrays.asList(messages, callLog))
			for (Row row : table.values()) {
				long from = row.id("from_user_id"), to = row.id("to_user_id");
				long peer = from == me ? to : to == me ? from : 0;
				if (peer > 0)
					newest.merge(peer, time(row.text("last_update")), Math::max);
			}
		List<Long> peers = new ArrayList<>(newest.keySet());
		peers.sort(Comparator.comparing(newest::get, Comparator.reverseOrder()));
		List<Row> result = new ArrayList<>();
		for (Long peer : peers)
			result.add(new Row().with("user_id", peer));
		return result;
	}

	private Object contacts(Request r) {
		long userId = id(r.param("user_id"));
		List<Row> result = new ArrayList<>();
		for (Row contact : contacts)
			if (contact.id("user_id") == userId)
				result.add(contact);
		return result;
	}

	private Object getContact(Request r) {
		Row contact = contact(id(r.param("user_id")), id(r.param("contact_id")));
		return contact != null ? contact : new Row();
	}

	private Object updateContact(Request r) {
		Row user = checkedUser(r);
		if (user == null)
			return "response=wrong password";
		long contactId = id(r.param("contact_id"));
		Row contact = contact(user.id("user_id"), contactId);
		if (contact == null) {
			contact = new Row().with("user_id", user.id("user_id")).with("contact_id", contactId);
			contacts.add(contact);
		}
		for (String flag : CONTACT_FLAGS)
			contact.put(flag, flag(r.param(flag)));
		contact.put("last_update", timeOr(r.param("last_update"), now()));
		return "response=ok";
	}

	private Object deleteContact(Request r) {
		Row user = checkedUser(r);
		if (user == null)
			return "response=wrong password";
		contacts.remove(contact(user.id("user_id"), id(r.param("contact_id"))));
		return "response=ok";
	}

	private Object links(Request r) {
		long userId = id(r.param("user_id"));
		List<Row> result = new ArrayList<>();
		for (Row link : links.values())
			if (link.id("user_id") == userId)
				result.add(link);
		return result;
	}

	/** link_id "0" or none makes a new link; another id updates that one. */
	private Object updateLink(Request r) {
		Row user = checkedUser(r);
		if (user == null)
			return "response=wrong password";
		long userId = user.id("user_id");
		Row link = links.get(id(r.param("link_id")));
		if (link == null || link.id("user_id") != userId) {
			long linkId = newId("link");
			link = new Row().with("link_id", linkId).with("user_id", userId);
			links.put(linkId, link);
		}
		link.put("link_name", r.param("link_name", ""));
		link.put("link_url", r.param("link_url", ""));
		link.put("last_update", timeOr(r.param("last_update"), now()));
		return "response=ok";
	}

	private Object postHub(Request r) {
		Row user = sessionUser(r);
		if (user == null)
			return notSignedIn();
		String message = r.param("message", "");
		hubPosts.add(new Row().with("user_id", user.id("user_id")).with("message", message).with("date", now()));
		user.put("post_hub", message);
		return ok();
	}

	/** The peer's hub posts, newest first; the other feeds are kept nowhere, so they are empty. */
	private Object hubPosts(Request r) {
		long peer = id(r.param("peer_user_id"));
		List<Row> posts = new ArrayList<>();
		for (Row post : hubPosts)
			if (post.id("user_id") == peer)
				posts.add(0, new Row().with("message", post.get("message")).with("date", post.get("date")));
		return "hubData=" + Json.write(posts) + "&fbData=\"\"&youtubeData=\"\"&twitterData=\"\"";
	}

	private Object recentPhoneNumber(Request r) {
		Row user = users.get(id(r.param("user_id")));
		return user == null ? new Row() : new Row().with("phone_number", user.get("phone_number"));
	}

	private Object phoneNumbers(Request r) {
		long userId = id(r.param("user_id"));
		long since = time(r.param("last_update_time", ""));
		List<Row> result = new ArrayList<>();
		for (Row number : phoneNumbers.values())
			if (number.id("user_id") == userId && time(number.text("last_update")) > since)
				result.add(number);
		return result;
	}

	private Object updatePhoneNumber(Request r) {
		Row user = checkedUser(r);
		if (user == null)
			return "response=wrong password";
		long userId = user.id("user_id");
		long numberId = id(r.param("phone_number_id"));
		Row old = phoneNumbers.get(numberId);
		if (old == null || old.id("user_id") != userId)
			numberId = newId("phone_number");
		String number = r.param("phone_number", "");
		putPhoneNumber(numberId, userId, (int) id(r.param("carrier_id")), (int) id(r.param("network_id")),
				number, timeOr(r.param("last_update"), now()));
		if ("1".equals(flag(r.param("is_current"))))
			user.put("phone_number", number);
		return "phone_number_id=" + numberId;
	}

	private void putPhoneNumber(long numberId, long userId, int carrierId, int networkId, String number,
			String lastUpdate) {
		// No carrier or network names are known here.
		phoneNumbers.put(numberId, new Row().with("phone_number_id", numberId).with("user_id", userId)
				.with("carrier_id", carrierId).with("carrier_name", "").with("network_id", networkId)
				.with("network_name", "").with("phone_number", number).with("last_update", lastUpdate));
	}

	private Object deletePhoneNumber(Request r) {
		Row user = checkedUser(r);
		if (user == null)
			return "response=wrong password";
		Row number = phoneNumbers.get(id(r.param("phone_number_id")));
		if (number != null && number.id("user_id") == user.id("user_id")) {
			phoneNumbers.remove(number.id("phone_number_id"));
			if (number.text("phone_number").equals(user.text("phone_number")))
				user.put("phone_number", "");
		}
		return "response=ok";
	}

	// ---- messages and calls

	/** Creates (message_id 0, negative, "null" or unknown) or updates a message. */
	private Object syncMessage(Request r) {
		Row user = checkedUser(r);
		if (user == null)
			return new Row().with("error", "wrong password");
		long messageId = id(r.param("message_id"));
		Row message = messages.get(messageId);
		if (message == null) {
			messageId = newId("message");
			long from = id(r.param("from_user_id")), to = id(r.param("to_user_id"));
			message = new Row().with("message_id", messageId).with("from_user_id", from).with("to_user_id", to)
					.with("from_user_name", userName(from)).with("to_user_name", userName(to)).with("message", "");
			for (String flag : MESSAGE_FLAGS)
				message.put(flag, "0");
			message.with("conversation_id", conversation(from, to)).with("image_name", "").with("last_update", now());
			messages.put(messageId, message);
		}
		message.put("message", r.param("message", message.text("message")));
		for (String flag : MESSAGE_FLAGS)
			if (r.param(flag) != null)
				message.put(flag, flag(r.param(flag)));
		message.put("image_name", r.param("image_name", message.text("image_name")));
		message.put("last_update", timeOr(r.param("last_update"), message.text("last_update")));
		return new Row().with("new_message_id", messageId);
	}

	/** All the user's messages, oldest first. */
	private Object allMessages(Request r) {
		long me = id(r.param("user_id"));
		List<Row> result = new ArrayList<>();
		for (Row message : messages.values())
			if ((message.id("from_user_id") == me || message.id("to_user_id") == me) && visible(message, me))
				result.add(message);
		return withServerTime(result);
	}

	private Object messagesWithPeer(Request r) {
		return withServerTime(messagesWithPeer(id(r.param("user_id")), id(r.param("peer_user_id")),
				time(r.param("last_update_time", ""))));
	}

	private Object lastMessageWithPeer(Request r) {
		List<Row> all = messagesWithPeer(id(r.param("user_id")), id(r.param("peer_user_id")), -1);
		return withServerTime(all.isEmpty() ? all : all.subList(all.size() - 1, all.size()));
	}

	/** The two users' messages newer than since that the user has not deleted, oldest first. */
	private List<Row> messagesWithPeer(long me, long peer, long since) {
		List<Row> result = new ArrayList<>();
		for (Row message : messages.values())
			if (between(message, me, peer) && visible(message, me) && time(message.text("last_update")) > since)
				result.add(message);
		result.sort(Comparator.comparingLong(message -> time(message.text("last_update"))));
		return result;
	}

	private static List<Row> withServerTime(List<Row> messages) {
		List<Row> result = new ArrayList<>();
		String serverTime = now();
		for (Row message : messages) {
			Row row = new Row();
			row.putAll(message);
			row.put("server_time", serverTime);
			result.add(row);
		}
		return result;
	}

	/** Creates (call_id 0, negative, "null" or unknown) or updates a call. */
	private Object syncCall(Request r) {
		Row user = checkedUser(r);
		if (user == null)
			return new Row().with("error", "wrong password");
		long callId = id(r.param("call_id"));
		Row call = callLog.get(callId);
		if (call == null) {
			callId = newId("call");
			long from = id(r.param("from_user_id")), to = id(r.param("to_user_id"));
			call = new Row().with("call_id", callId).with("from_user_id", from).with("to_user_id", to)
					.with("from_user_name", userName(from)).with("to_user_name", userName(to));
			for (String flag : CALL_FLAGS)
				call.put(flag, "0");
			call.put("last_update", now());
			callLog.put(callId, call);
		}
		for (String flag : CALL_FLAGS)
			if (r.param(flag) != null)
				call.put(flag, flag(r.param(flag)));
		call.put("last_update", timeOr(r.param("last_update"), call.text("last_update")));
		return new Row().with("new_call_id", callId);
	}

	/** The user's calls newer than last_update_time that the user has not deleted, newest first. */
	private Object calls(Request r) {
		long me = id(r.param("user_id"));
		long since = time(r.param("last_update_time", ""));
		List<Row> result = new ArrayList<>();
		for (Row call : callLog.values())
			if ((call.id("from_user_id") == me || call.id("to_user_id") == me) && visible(call, me)
					&& time(call.text("last_update")) > since)
				result.add(call);
		result.sort(Comparator.comparingLong((Row call) -> time(call.text("last_update"))).reversed());
		return result;
	}

	/** Unread messages and calls to the user that the user has not deleted. */
	private Object unread(Request r) {
		long me = id(r.param("user_id"));
		return new Row().with("unread_message", countUnread(messages, me))
				.with("unread_call", countUnread(callLog, me));
	}

	private static int countUnread(Map<Long, Row> table, long me) {
		int count = 0;
		for (Row row : table.values())
			if (row.id("to_user_id") == me && "0".equals(row.get("been_read")) && visible(row, me))
				count++;
		return count;
	}

	private static boolean visible(Row row, long me) {
		return !(row.id("from_user_id") == me && "1".equals(row.get("been_deleted_by_from")))
				&& !(row.id("to_user_id") == me && "1".equals(row.get("been_deleted_by_to")));
	}

	private static boolean between(Row row, long a, long b) {
		long from = row.id("from_user_id"), to = row.id("to_user_id");
		return (from == a && to == b) || (from == b && to == a);
	}

	/** One conversation id per pair of users. */
	private long conversation(long a, long b) {
		return conversations.computeIfAbsent(Math.min(a, b) + "-" + Math.max(a, b), pair -> newId("conversation"));
	}

	// ---- uploads

	private Object uploadProfilePicture(Request r) {
		return uploadForUser(r, "profilepicture", "uploads/profile/", "profile_picture");
	}

	private Object uploadProfileAudio(Request r) {
		return uploadForUser(r, "profileplayback", "uploads/audio/", "playback_audio");
	}

	/** Keeps the part's bytes as a file and points the signed-in user's field at its path. */
	private Object uploadForUser(Request r, String partName, String folder, String field) {
		Row user = sessionUser(r);
		if (user == null)
			return notSignedIn();
		Part part = r.part(partName);
		if (part == null)
			return noFile();
		String path = folder + user.id("user_id") + "-" + newId("file") + dotExtension(part);
		server.files.put(path, part.bytes);
		user.put(field, path);
		return ok();
	}

	private Object uploadChatImage(Request r) {
		Part part = r.part("profilepicture");
		if (part == null)
			return noFile();
		String name = r.param("img_name", UUID.randomUUID().toString()) + dotExtension(part);
		server.files.put("picture_messaging/chat_images/" + name, part.bytes);
		server.files.put("picture_messaging/thumbnails/" + name, thumbnail(part.bytes, part.extension()));
		return ok();
	}

	private static String dotExtension(Part part) {
		return part.extension().isEmpty() ? "" : "." + part.extension();
	}

	/** A copy THUMBNAIL_WIDTH pixels wide, or the bytes as they are if smaller or no picture. */
	private static byte[] thumbnail(byte[] bytes, String extension) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null || image.getWidth() <= THUMBNAIL_WIDTH)
				return bytes;
			boolean png = "png".equalsIgnoreCase(extension);
			int height = Math.max(1, image.getHeight() * THUMBNAIL_WIDTH / image.getWidth());
			BufferedImage small = new BufferedImage(THUMBNAIL_WIDTH, height,
					png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = small.createGraphics();
			graphics.drawImage(image, 0, 0, THUMBNAIL_WIDTH, height, null);
			graphics.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			return ImageIO.write(small, png ? "png" : "jpg", out) ? out.toByteArray() : bytes;
		} catch (IOException ex) {
			return bytes;
		}
	}

	// ---- helpers

	private static Row ok() {
		return new Row().with("result", "ok");
	}

	private static Row notSignedIn() {
		return new Row().with("result", "error").with("error", "not signed in");
	}

	private static Row noFile() {
		return new Row().with("result", "error").with("error", "no file");
	}

	private static Row result(String result, String errorMessage) {
		return new Row().with("result", result).with("error_message", errorMessage);
	}

	/** The user named by user_id if the password sent is theirs, else null. */
	private Row checkedUser(Request r) {
		Row user = users.get(id(r.param("user_id")));
		return user != null && user.text("password").equals(r.param("password")) ? user : null;
	}

	/** The user the request's session cookie belongs to, or null. */
	private Row sessionUser(Request r) {
		Long userId = sessions.get(r.cookie(SESSION_COOKIE));
		return userId == null ? null : users.get(userId);
	}

	private Row userByEmail(String email) {
		for (Row user : users.values())
			if (user.text("email_address").equalsIgnoreCase(email))
				return user;
		return null;
	}

	private boolean userNameTaken(String name, long countryId) {
		for (Row user : users.values())
			if (user.text("user_name").equalsIgnoreCase(name) && user.id("country_id") == countryId)
				return true;
		return false;
	}

	private String userName(long userId) {
		Row user = users.get(userId);
		return user == null ? "" : user.text("user_name");
	}

	private Row contact(long userId, long contactId) {
		for (Row contact : contacts)
			if (contact.id("user_id") == userId && contact.id("contact_id") == contactId)
				return contact;
		return null;
	}

	private Row city(long cityId) {
		for (Row city : cities)
			if (city.id("city_id") == cityId)
				return city;
		return null;
	}

	private long newId(String kind) {
		return lastIds.merge(kind, 1L, Long::sum);
	}

	/** The number in text, or 0 for none, "null" or anything else. */
	static long id(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	/** "true" (or "1") as "1", anything else as "0". */
	static String flag(String text) {
		return "true".equalsIgnoreCase(text) || "1".equals(text) ? "1" : "0";
	}

	private static SimpleDateFormat serverTimeFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT-7"));
		return format;
	}

	static String now() {
		return serverTimeFormat().format(new Date());
	}

	/** A server time in milliseconds, or -1 for "" or anything that is not one. */
	static long time(String text) {
		try {
			return serverTimeFormat().parse(text).getTime();
		} catch (Exception ex) {
			return -1;
		}
	}

	private static String timeOr(String text, String otherwise) {
		return time(text) >= 0 ? text : otherwise;
	}

	/** cities.csv: city_id,city,code,country_id,country,country_prefix,phone_code */
	private void loadCities() {
		try (InputStream in = Store.class.getResourceAsStream("/appserver/cities.csv")) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String[] keys = reader.readLine().split(",");
			for (String line; (line = reader.readLine()) != null;) {
				if (line.isBlank())
					continue;
				String[] values = line.split(",");
				Row city = new Row();
				for (int i = 0; i < keys.length; i++)
					city.put(keys[i], keys[i].endsWith("_id") ? (Object) Integer.valueOf(values[i]) : values[i]);
				cities.add(city);
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
