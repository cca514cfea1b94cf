// Stand-in for the Milesight router, a device that can't be had here: its /cgi JSON API as
// RouterRequestHandler speaks it, on 127.0.0.1 only. It keeps its own state (session, boot time,
// inbox, outbox), computes every answer from that state and its clock, and prints one line for each
// request it serves. Each line "NUMBER TEXT" on standard input arrives in its inbox.
package router;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RouterStandIn
{
  /** Arguments: port, user name, password. */
  public static void main(String[] args) throws IOException
  {
    RouterStandIn router = start(Integer.parseInt(args[0]), args[1], args[2]);
    System.out.println("Router stand-in on http://127.0.0.1:" + router.getPort() + "; type NUMBER TEXT to receive an SMS");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
    for (String line; (line = in.readLine()) != null; )
    {
      String[] parts = line.trim().split("\\s+", 2);
      if (parts.length == 2) router.receive(parts[0], parts[1]);
    }
  }

  public static RouterStandIn start(int port, String user, String password) throws IOException
  {
    return new RouterStandIn(port, user, password);
  }

  private RouterStandIn(int port, String user, String password) throws IOException
  {
    this.user = user;
    this.password = password;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() { return server.getAddress().getPort(); }

  public void stop() { server.stop(0); }

  /** An SMS from number arrives in the inbox now. */
  public void receive(String number, String text)
  {
    add(inbox, new Sms(number, Instant.now(), text, "received"));
    System.out.println("SMS from " + number + ": " + text);
  }

  /** Uptime starts again from 0 and the session ends. */
  public synchronized void reboot()
  {
    bootTime = Instant.now();
    token = null;
  }

  public synchronized Instant getBootTime() { return bootTime; }

  public List<Sms> getOutbox() { synchronized (outbox) { return new ArrayList<>(outbox); } }

  /** One message of the inbox or outbox; number is the sender or the destination. */
  public record Sms(String number, Instant time, String content, String status) { }

  private void handle(HttpExchange exchange) throws IOException
  {
    String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
    if (!exchange.getRequestMethod().equals("POST") || !path.equals("/cgi"))
    {
      System.out.println(exchange.getRequestMethod() + " " + path + ": 404");
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
    String call = request.getString("core") + "/" + request.getString("function");
    JSONObject values = request.getJSONArray("values").optJSONObject(0, new JSONObject());
    JSONObject answer;
    if (call.equals("user/login"))
    {
      answer = login(values, exchange);
    }
    else if (!hasSession(exchange))
    {
      answer = new JSONObject().put("error", new JSONObject().put("code", 401).put("message", "Session invalid"));
    }
    else
    {
      answer = answer(call, values);
    }
    System.out.println(call + ": " + answer);
    byte[] body = answer.toString().getBytes(UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }

  private JSONObject login(JSONObject values, HttpExchange exchange)
  {
    String given;
    try
    {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
      given = new String(cipher.doFinal(Base64.getDecoder().decode(values.getString("password"))), UTF_8);
    }
    catch (Exception e)
    {
      given = null;
    }
    if (!user.equals(values.optString("username")) || !password.equals(given))
    {
      return new JSONObject().put("status", -1).put("result", new JSONArray().put("wrong user name or password"));
    }
    byte[] random = new byte[16];
    RANDOM.nextBytes(random);
    String newToken = HexFormat.of().formatHex(random);
    synchronized (this)
    {
      token = newToken;
    }
    exchange.getResponseHeaders().add("Set-Cookie", "loginname=" + user);
    exchange.getResponseHeaders().add("Set-Cookie", "td=" + newToken);
    return new JSONObject().put("status", 0).put("result", new JSONArray());
  }

  private synchronized boolean hasSession(HttpExchange exchange)
  {
    List<String> cookies = exchange.getRequestHeaders().getOrDefault("Cookie", List.of());
    return token != null && cookies.stream().flatMap(c -> List.of(c.split(";")).stream())
                                   .anyMatch(c -> c.trim().equals("td=" + token));
  }

  private JSONObject answer(String call, JSONObject values)
  {
    JSONObject ok = new JSONObject().put("status", 0);
    switch (call)
    {
      case "yruo_status/get":
        // The model, serial number, versions, modem status and signal are fixed in this stub,
        // unlike a real router, which reports those of its own hardware and modem; only local_time
        // and uptime follow this process's clock and its reboots.
        JSONObject value = values.getString("base").equals("summary")
            ? new JSONObject()
                .put("firmware", new JSONObject().put("model", "UR32").put("sn", "6216A1234567")
                                                 .put("firmware_ver", "32.3.0.7").put("hardware_ver", "V1.2"))
                .put("system", new JSONObject().put("local_time", FORMAT.format(LocalDateTime.now(zone)))
                                               .put("uptime", Duration.between(getBootTime(), Instant.now()).toSeconds()))
            : new JSONObject()
                .put("modem", new JSONObject().put("modem_status", "Ready").put("signal", "24asu (-65dBm)"))
                .put("network", new JSONObject().put("status", "Connected"));
        return ok.put("result", new JSONArray().put(new JSONObject().put("get", new JSONArray().put(new JSONObject().put("value", value)))));
      case "yruo_sms/query_inbox":
        return ok.put("result", new JSONArray().put(query(inbox, values)));
      case "yruo_sms/query_outbox":
        return ok.put("result", new JSONArray().put(query(outbox, values)));
      case "yruo_sms/send":
        JSONObject sms = values.getJSONObject("value");
        // Each sent SMS goes into the outbox at once with status success and reaches no phone,
        // unlike a real router, which hands it to its cellular modem.
        add(outbox, new Sms(sms.getString("destination"), Instant.now(), sms.getString("content"), "success"));
        System.out.println("SMS to " + sms.getString("destination") + ": " + sms.getString("content"));
        return ok.put("result", new JSONArray());
      case "yruo_upgrade/reboot":
        // The reboot only restarts the uptime count and ends the session, and the server keeps
        // answering, unlike a real router, which cannot be reached while it restarts.
        reboot();
        return ok;
      default:
        return new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "Unknown call " + call));
    }
  }

  /** The box's messages, newest first, filtered by from, start_date and end_date, from index start, at most limit. */
  private JSONObject query(List<Sms> box, JSONObject values)
  {
    String from = values.optString("from");
    Instant start = parse(values.optString("start_date"));
    Instant end = parse(values.optString("end_date"));
    List<Sms> found;
    synchronized (box)
    {
      found = box.stream()
          .filter(s -> from.isEmpty() || s.number().equals(from))
          .filter(s -> start == null || !s.time().truncatedTo(ChronoUnit.SECONDS).isBefore(start))
          .filter(s -> end == null || !s.time().truncatedTo(ChronoUnit.SECONDS).isAfter(end))
          .sorted(Comparator.comparing(Sms::time).reversed())
          .skip(values.optInt("start"))
          .limit(values.optInt("limit"))
          .collect(Collectors.toList());
    }
    JSONArray get = new JSONArray();
    found.forEach(s -> get.put(new JSONObject().put("value", new JSONObject()
        .put("from", s.number()).put("time", FORMAT.format(s.time().atZone(zone)))
        .put("content", s.content()).put("status", s.status()))));
    // The router's comma-separated time zone text ends in its local time and then its zone id.
    return new JSONObject().put("timezone", zone.getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + ","
                                            + FORMAT.format(LocalDateTime.now(zone)) + " " + zone.getId())
                           .put("get", get);
  }

  private Instant parse(String time)
  {
    return time.isEmpty() ? null : LocalDateTime.parse(time, FORMAT).atZone(zone).toInstant();
  }

  private void add(List<Sms> box, Sms sms)
  {
    synchronized (box)
    {
      box.add(sms);
    }
  }

  private static final byte[] KEY = "1111111111111111".getBytes(UTF_8);
  private static final byte[] IV = "2222222222222222".getBytes(UTF_8);
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");

  private final String user;
  private final String password;
  private final HttpServer server;
  private final ZoneId zone = ZoneId.systemDefault();
  private final List<Sms> inbox = new ArrayList<>();
  private final List<Sms> outbox = new ArrayList<>();
  private Instant bootTime = Instant.now();
  private String token;
}
