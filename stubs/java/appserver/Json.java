// Stand-in for the app's server, which can't be had here: the JSON it writes and reads.
package appserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Hand-written JSON: a writer for maps, lists, strings, numbers, booleans and null, and a reader
 * for a flat array of strings or numbers (all that findContacts.php receives).
 */
final class Json {

	private Json() {
	}

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first)
					out.append(',');
				first = false;
				string(String.valueOf(entry.getKey()), out);
				out.append(':');
				write(entry.getValue(), out);
			}
			out.append('}');
		} else if (value instanceof Collection) {
			out.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) value) {
				if (!first)
					out.append(',');
				first = false;
				write(item, out);
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			string(value.toString(), out);
		}
	}

	private static void string(String s, StringBuilder out) {
		out.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				// '&' and '=' too, so JSON inside synchubfrom's "a=..&b=.." answer cannot split it.
				if (c < 0x20 || c == '&' || c == '=')
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
		}
		out.append('"');
	}

	/** Reads ["a", "b", 3] into its items as text. */
	static List<String> readArray(String text) {
		List<String> items = new ArrayList<>();
		int i = text.indexOf('[') + 1;
		while (i > 0 && i < text.length()) {
			char c = text.charAt(i);
			if (c == ']') {
				break;
			} else if (c == '"') {
				StringBuilder item = new StringBuilder();
				for (i++; text.charAt(i) != '"'; i++) {
					char d = text.charAt(i);
					if (d == '\\') {
						d = text.charAt(++i);
						if (d == 'u') {
							d = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
							i += 4;
						} else if (d == 'n') {
							d = '\n';
						} else if (d == 't') {
							d = '\t';
						} else if (d == 'r') {
							d = '\r';
						}
					}
					item.append(d);
				}
				items.add(item.toString());
				i++;
			} else if (c == ',' || Character.isWhitespace(c)) {
				i++;
			} else {
				int end = i;
				while (end < text.length() && ",] \t\r\n".indexOf(text.charAt(end)) < 0)
					end++;
				items.add(text.substring(i, end));
				i = end;
			}
		}
		return items;
	}
}
