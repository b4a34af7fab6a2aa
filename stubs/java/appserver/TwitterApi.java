// Stand-in for Twitter's OAuth and REST API (no real sign-in): the part Twitterapp's twitter4j uses.
package appserver;

import appserver.AppServer.Answer;
import appserver.AppServer.Call;
import appserver.AppServer.Request;
import appserver.Store.Row;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The part of Twitter's API that twitter4j uses for Twitterapp: OAuth 1.0a request token,
 * authorization page, access token, and statuses. Signatures are not checked, and the
 * authorization page signs in no one: it sends the user straight on to the callback, and each
 * access token gets a new stand-in account.
 */
final class TwitterApi {

	private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

	/** Request tokens: token → callback, and verifier once authorized. */
	private final Map<String, Row> requestTokens = new HashMap<>();
	/** Access tokens → the stand-in account (a user object). */
	private final Map<String, Row> accounts = new HashMap<>();
	/** Kept statuses, oldest first. */
	private final List<Row> statuses = new ArrayList<>();
	private long lastAccountId;
	private long lastStatusId;

	void addCalls(Map<String, Call> calls) {
		calls.put("oauth/request_token", this::requestToken);
		calls.put("oauth/authorize", this::authorize);
		calls.put("oauth/access_token", this::accessToken);
		calls.put("twitter/1.1/statuses/update.json", this::update);
		calls.put("twitter/1.1/statuses/user_timeline.json", this::userTimeline);
	}

	private Object requestToken(Request r) {
		Map<String, String> oauth = oauthParams(r);
		String token = random();
		String secret = random();
		requestTokens.put(token, new Row().with("callback", oauth.getOrDefault("oauth_callback", "")));
		return new Answer(200, FORM, "oauth_token=" + token + "&oauth_token_secret=" + secret
				+ "&oauth_callback_confirmed=true");
	}

	/** Sends the browser on to the callback with the token and a verifier. */
	private Object authorize(Request r) {
		String token = r.param("oauth_token", "");
		Row requestToken = requestTokens.get(token);
		if (requestToken == null)
			return new Answer(401, "text/plain; charset=UTF-8", "Unknown request token");
		String verifier = random();
		requestToken.put("verifier", verifier);
		String callback = requestToken.text("callback");
		String location = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token
				+ "&oauth_verifier=" + verifier;
		return new Answer(302, "text/html; charset=UTF-8", "<html><body><a href=\"" + location
				+ "\">Continue</a></body></html>").header("Location", location);
	}

	private Object accessToken(Request r) {
		Map<String, String> oauth = oauthParams(r);
		String token = oauth.getOrDefault("oauth_token", "");
		Row requestToken = requestTokens.get(token);
		if (requestToken == null || !requestToken.text("verifier").equals(oauth.get("oauth_verifier")))
			return new Answer(401, "text/plain; charset=UTF-8", "Invalid request token or verifier");
		requestTokens.remove(token);
		long accountId = ++lastAccountId;
		String screenName = "user" + accountId;
		Row account = new Row().with("id", accountId).with("id_str", String.valueOf(accountId))
				.with("name", screenName).with("screen_name", screenName).with("created_at", twitterTime(new Date()))
				.with("followers_count", 0).with("friends_count", 0).with("statuses_count", 0)
				.with("protected", false).with("verified", false);
		String accessToken = accountId + "-" + random();
		accounts.put(accessToken, account);
		return new Answer(200, FORM, "oauth_token=" + accessToken + "&oauth_token_secret=" + random()
				+ "&user_id=" + accountId + "&screen_name=" + screenName);
	}

	/** Keeps the status and answers it as a status object. */
	private Object update(Request r) {
		Row account = accounts.get(oauthParams(r).get("oauth_token"));
		if (account == null)
			return new Answer(401, "application/json; charset=UTF-8",
					"{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate with OAuth.\"}]}");
		account.put("statuses_count", (Integer) account.get("statuses_count") + 1);
		// Any text is kept, even empty or repeated, whereas Twitter refuses a missing status and a
		// duplicate one (error 187).
		long statusId = ++lastStatusId;
		Row status = new Row().with("created_at", twitterTime(new Date())).with("id", statusId)
				.with("id_str", String.valueOf(statusId)).with("text", r.param("status", ""))
				.with("source", "Twitterapp").with("truncated", false).with("favorited", false)
				.with("retweeted", false).with("favorite_count", 0).with("retweet_count", 0).with("user", account);
		statuses.add(status);
		return status;
	}

	/** The kept statuses, newest first; only screen_name's if given. */
	private Object userTimeline(Request r) {
		String screenName = r.param("screen_name");
		List<Row> result = new ArrayList<>();
		// Unlike Twitter, which gives the signed-in user's timeline when no screen_name is sent
		// and 20 statuses by default, this gives every account's statuses with no count limit.
		for (Row status : statuses)
			if (screenName == null || screenName.equals(((Row) status.get("user")).text("screen_name")))
				result.add(0, status);
		return result;
	}

	/**
	 * The oauth_ parameters: those of an "Authorization: OAuth k="v", ..." header, percent-decoded,
	 * and oauth_callback and oauth_verifier, which twitter4j sends in the form.
	 */
	private static Map<String, String> oauthParams(Request r) {
		Map<String, String> params = new HashMap<>();
		for (String name : new String[] { "oauth_callback", "oauth_verifier" })
			if (r.param(name) != null)
				params.put(name, r.param(name));
		String header = r.header("Authorization");
		if (header != null && header.startsWith("OAuth "))
			for (String pair : header.substring(6).split(",")) {
				String[] nameValue = pair.trim().split("=", 2);
				if (nameValue.length == 2)
					params.put(nameValue[0], Request.decode(nameValue[1].replace("\"", "")));
			}
		return params;
	}

	private static String twitterTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
