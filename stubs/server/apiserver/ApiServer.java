// Stand-in for the company's API server: a small in-memory server seeded from seed.json, for local runs and tests.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Serves /api/main, /api/signup and /api/dmr; every reply is built from the in-memory state. */
public final class ApiServer {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yyyy");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final List<String> OPEN = Arrays.asList("GetCompanyLogo", "GetLoginDetails", "GetForgotPassword", "GetAppVersion");
    private static final String[] REMITTER = {"id", "name", "mobile", "address", "pincode", "city", "state", "kycstatus", "consumedlimit", "remaininglimit"};
    private static final int PAGE = 10;

    private final HttpServer http;
    private final JSONObject db;
    private final Map<String, String> otps = new HashMap<>();
    private final Random random = new Random();
    private String version, lastOtp;
    private int seq = 5000; // ids made at run time; the seed uses smaller ones

    /** An error reply: code is the DMR statuscode (ERR or RNF); the other APIs use only the text. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String text) { super(text); this.code = code; }
        Fail(String text) { this("ERR", text); }
    }

    private ApiServer(int port) throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found next to ApiServer");
            db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        version = db.getString("latestVersion");
        LocalDateTime now = LocalDateTime.now();
        for (String key : new String[]{"wallet", "dmr"}) {
            JSONArray rows = db.getJSONArray(key);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                LocalDateTime at = now.toLocalDate().minusDays(r.getInt("daysAgo")).atTime(LocalTime.parse(r.getString("time")));
                r.put("at", millis(at.isAfter(now) ? now : at)).put("n", -i); // seed rows are listed newest first
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String api : new String[]{"main", "signup", "dmr"}) http.createContext("/api/" + api, ex -> serve(ex, api));
    }

    /** Loads a fresh state from seed.json and starts serving on 127.0.0.1:port. */
    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    public void stop() { http.stop(0); }

    /** System property api.port, else environment API_PORT, else 18085. */
    public static int configuredPort() {
        String p = System.getProperty("api.port", System.getenv("API_PORT"));
        return p == null || p.trim().isEmpty() ? 18085 : Integer.parseInt(p.trim());
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer s = start(configuredPort());
        int port = s.http.getAddress().getPort();
        System.out.println("API stand-in listening on http://localhost:" + port + "/api/main, /api/signup, /api/dmr");
        Thread.currentThread().join();
    }

    /** The last OTP this server made (test hook). */
    public synchronized String lastOtp() { return lastOtp; }

    /** Changes the version GetAppVersion reports (test hook). */
    public synchronized void setLatestVersion(String v) { version = v; }

    private void serve(HttpExchange ex, String api) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), request = null;
        for (String part : body.split("&")) {
            int i = part.indexOf('=');
            if (i > 0 && URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8).equals("Request"))
                request = URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8);
        }
        byte[] out = handle(api, request).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private synchronized String handle(String api, String request) {
        String m = "";
        try {
            if (request == null) throw new Fail("Request field missing");
            JSONObject q = new JSONObject(request);
            m = q.optString("MethodName");
            JSONObject u = OPEN.contains(m) ? null : auth(q);
            Object r = api.equals("dmr") ? dmr(m, q, u) : api.equals("signup") ? signup(m, q, u) : main(m, q, u);
            return r.toString();
        } catch (Exception e) { // Fail, JSONException, or any other fault in the request
            String text = e instanceof Fail ? e.getMessage() : "Invalid Request";
            if (m.equals("GetPlans")) return obj("Status", "1", "ErrorDescription", text).toString();
            if (m.equals("GetForgotPassword")) return arr(obj("Status", 1, "Error Description", text)).toString();
            if (api.equals("dmr")) return obj("statuscode", e instanceof Fail ? ((Fail) e).code : "ERR", "status", text, "data", JSONObject.NULL).toString();
            return arr(obj("Status", "1", "Error Description", text)).toString();
        }
    }

    // ---------------------------------------------------------------- main API

    private Object main(String m, JSONObject q, JSONObject u) throws JSONException {
        switch (m) {
            case "GetCompanyLogo":
                return arr(ok(pick(company(q), "CompanyName", "CompanyLogo", "CopyRight")));
            case "GetAppVersion":
                company(q);
                return arr(ok(obj("Version", version)));
            case "GetLoginDetails":
                return arr(ok(pick(auth(q), "FirstName", "Mobile", "PackageID", "MemberID", "Email", "LastName", "Address", "DateOfBirth")));
            case "GetForgotPassword": {
                JSONObject user = find(db.getJSONArray("users"), "Mobile", q.optString("UserID").trim());
                if (user == null) throw new Fail("Mobile Number Not Registered");
                System.out.println("SMS to " + user.getString("Mobile") + ": your password is " + user.getString("Password"));
                return arr(obj("Status", 0, "Message", "Password sent to your registered mobile"));
            }
            case "GetCompanyDetails":
                return arr(ok(pick(company(q), "CompanyName", "Mobile", "Email", "Fax", "Website", "Address")));
            case "GetBalance":
                return arr(ok(obj("Balance", money(u.getDouble("Balance")))));
            case "GetTransactionSummarry": {
                JSONArray out = new JSONArray();
                for (JSONObject r : page("wallet", u, q))
                    out.put(ok(pick(r, "Amount", "Balance", "TransactionType", "Narration", "TransactionID")).put("DateTime", stamp(r.getLong("at"))));
                return out;
            }
            case "GetPlans": {
                JSONArray plans = db.getJSONArray("plans"), out = new JSONArray();
                String circle = String.valueOf(q.optInt("Circle"));
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject p = plans.getJSONObject(i);
                    if (p.getString("operator_id").equalsIgnoreCase(q.optString("Operator").trim()) && p.getString("circle_id").equals(circle)) out.put(p);
                }
                if (out.length() == 0) throw new Fail("No Plan Found");
                return obj("Status", "0", "PlanDescription", out);
            }
            default:
                throw new Fail("Invalid Method Name");
        }
    }

    // ---------------------------------------------------------------- sign-up API

    private Object signup(String m, JSONObject q, JSONObject u) throws JSONException {
        switch (m) {
            case "GetDownlineMemberType":
                return rows(db.getJSONArray("memberTypes"));
            case "GetPackage":
                return rows(db.getJSONArray("packages"));
            case "DoMemberRegistration": {
                String mobile = q.optString("MemberMobile").trim();
                if (!mobile.matches("\\d{10}")) throw new Fail("Enter a valid 10 digit mobile number");
                for (String k : new String[]{"FirstName", "MemberPassword", "MemberTransactionPassword"})
                    if (q.optString(k).trim().isEmpty()) throw new Fail(k + " is required");
                JSONArray users = db.getJSONArray("users");
                if (find(users, "Mobile", mobile) != null) throw new Fail("Mobile Number Already Registered");
                if (find(db.getJSONArray("memberTypes"), "MemberTypeID", q.optString("MemberTypeID")) == null) throw new Fail("Invalid Member Type");
                if (find(db.getJSONArray("packages"), "PackageID", q.optString("PackageID")) == null) throw new Fail("Invalid Package");
                String id = String.valueOf(++seq);
                users.put(obj("Mobile", mobile, "Password", q.optString("MemberPassword"), "TransactionPassword", q.optString("MemberTransactionPassword"),
                        "FirstName", q.optString("FirstName").trim(), "LastName", q.optString("LastName").trim(), "Email", q.optString("MemberEmail").trim(),
                        "Address", "", "DateOfBirth", "", "MemberID", id, "PackageID", q.optString("PackageID"),
                        "MemberTypeID", q.optString("MemberTypeID"), "Balance", 0.0));
                return arr(ok(obj("Description", "Member Registered Successfully, Member ID " + id)));
            }
            default:
                throw new Fail("Invalid Method Name");
        }
    }

    // ---------------------------------------------------------------- DMR API

    private Object dmr(String m, JSONObject q, JSONObject u) throws JSONException {
        JSONArray remitters = db.getJSONArray("remitters");
        switch (m) {
            case "RemitterDetails": {
                JSONObject r = find(remitters, "mobile", q.optString("Mobile").trim());
                if (r == null) throw new Fail("RNF", "Remitter Not Found");
                return txn("Remitter Found", obj("remitter", pick(r, REMITTER), "beneficiary", r.getJSONArray("beneficiary")));
            }
            case "RemitterRegistration": {
                String mobile = q.optString("Mobile").trim(), name = q.optString("Name").trim(), pin = q.optString("Pincode").trim();
                if (!mobile.matches("\\d{10}")) throw new Fail("Enter a valid 10 digit mobile number");
                if (name.isEmpty()) throw new Fail("Enter Remitter Name");
                if (!pin.matches("\\d{6}")) throw new Fail("Enter a valid 6 digit pincode");
                if (find(remitters, "mobile", mobile) != null) throw new Fail("Remitter Already Registered");
                JSONObject r = obj("id", String.valueOf(++seq), "name", name, "mobile", mobile, "address", "", "pincode", pin, "city", "",
                        "state", "", "kycstatus", "0", "consumedlimit", 0, "remaininglimit", db.getInt("remitterLimit"), "beneficiary", new JSONArray());
                remitters.put(r);
                return txn("Remitter Registered Successfully", obj("remitter", pick(r, REMITTER)));
            }
            case "GetTerms":
                return txn("Success", obj("termname", db.getString("terms")));
            case "GetVerificationTerms":
                return txn("Success", obj("termname", db.getString("verificationTerms")));
            case "GetSurchargeList": {
                String p = q.optString("PackageID").trim();
                JSONArray slabs = db.getJSONArray("surcharges"), out = new JSONArray();
                for (int i = 0; i < slabs.length(); i++)
                    if (slabs.getJSONObject(i).getString("packageid").equals(p.isEmpty() ? u.getString("PackageID") : p)) out.put(slabs.getJSONObject(i));
                if (out.length() == 0) throw new Fail("No Record Found");
                return txn("Success", out);
            }
            case "GetIFSCCode":
                return txn("Success", db.getJSONArray("banks"));
            case "BeneficiaryAccount_Verification": {
                if (find(remitters, "mobile", q.optString("RemitterMobile").trim()) == null) throw new Fail("RNF", "Remitter Not Found");
                JSONArray accounts = db.getJSONArray("accounts");
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject a = accounts.getJSONObject(i);
                    if (a.getString("account").equals(q.optString("Account").trim()) && a.getString("ifsc").equalsIgnoreCase(q.optString("IFSC").trim()))
                        return txn("Account Verified Successfully", obj("benename", a.getString("name")));
                }
                throw new Fail("Account not found at the bank, check account number and IFSC");
            }
            case "BeneficiaryRegistration": {
                JSONObject r = find(remitters, "id", q.optString("RemitterID"));
                if (r == null) throw new Fail("RNF", "Remitter Not Found");
                String name = q.optString("BeneficiaryName").trim(), account = q.optString("BeneficiaryAccount").trim();
                String ifsc = q.optString("BeneficiaryIFSC").trim().toUpperCase(Locale.ROOT);
                if (name.isEmpty() || account.isEmpty()) throw new Fail("Enter Beneficiary Name and Account Number");
                JSONObject bank = null;
                JSONArray banks = db.getJSONArray("banks");
                for (int i = 0; i < banks.length(); i++)
                    if (ifsc.length() == 11 && banks.getJSONObject(i).getString("ifsc").startsWith(ifsc.substring(0, 4))) bank = banks.getJSONObject(i);
                if (bank == null) throw new Fail("Invalid IFSC Code");
                if (find(r.getJSONArray("beneficiary"), "account", account) != null) throw new Fail("Beneficiary Already Registered");
                JSONObject b = obj("id", String.valueOf(++seq), "name", name, "mobile", q.optString("BeneficiaryMobile").trim(), "account", account,
                        "bank", bank.getString("bankname"), "ifsc", ifsc, "imps", "1", "status", "0",
                        "last_success_date", "", "last_success_name", "", "last_success_imps", "");
                r.getJSONArray("beneficiary").put(b);
                otp("add", r, b, "verify");
                return txn("Beneficiary Registered, OTP sent to remitter mobile",
                        obj("remitter", obj("id", r.getString("id")), "beneficiary", obj("id", b.getString("id"))));
            }
            case "BeneficiaryResendOTP": {
                JSONObject[] rb = beneficiary(q);
                if (rb[1].getString("status").equals("1")) throw new Fail("Beneficiary Already Verified");
                otp("add", rb[0], rb[1], "verify");
                return txn("OTP sent to remitter mobile", obj("beneficiary", obj("id", rb[1].getString("id"))));
            }
            case "BeneficiaryRegistrationValidate": {
                JSONObject[] rb = beneficiary(q);
                checkOtp("add", rb, q);
                rb[1].put("status", "1");
                return txn("Beneficiary Verified Successfully", obj("beneficiary", obj("id", rb[1].getString("id"))));
            }
            case "BeneficiaryDelete": {
                JSONObject[] rb = beneficiary(q);
                otp("del", rb[0], rb[1], "delete");
                return txn("OTP sent to remitter mobile to delete the beneficiary", obj("beneficiary", obj("id", rb[1].getString("id"))));
            }
            case "BeneficiaryDeleteValidate": {
                JSONObject[] rb = beneficiary(q);
                checkOtp("del", rb, q);
                JSONArray list = rb[0].getJSONArray("beneficiary");
                for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i) == rb[1]) { list.remove(i); break; }
                return txn("Beneficiary Deleted Successfully", obj("beneficiary", obj("id", rb[1].getString("id"))));
            }
            case "GetSurchargeAmount":
                return txn("Success", obj("surcharge", money(surcharge(u, amount(q)))));
            case "FundTransfer":
                return transfer(q, u, remitters);
            case "GetDMRTransactionSummarry": {
                JSONArray out = new JSONArray();
                for (JSONObject r : page("dmr", u, q)) out.put(pick(r, "TotalAmount", "NetAmount", "SurchargeAmount", "Narration", "Response", "Status"));
                return txn("Success", out);
            }
            default:
                throw new Fail("Invalid Method Name");
        }
    }

    private Object transfer(JSONObject q, JSONObject u, JSONArray remitters) throws JSONException {
        if (!u.getString("TransactionPassword").equals(q.optString("TransactionPassword"))) throw new Fail("Invalid Transaction Password");
        JSONObject r = find(remitters, "mobile", q.optString("RemitterMobile").trim());
        if (r == null) throw new Fail("Remitter Not Found");
        JSONObject b = find(r.getJSONArray("beneficiary"), "id", q.optString("BeneficiaryID"));
        if (b == null) throw new Fail("Beneficiary Not Found");
        if (!b.getString("status").equals("1")) throw new Fail("Beneficiary Not Verified");
        double amount = amount(q);
        if (amount > r.getInt("remaininglimit")) throw new Fail("Amount exceeds the remitter's remaining limit of Rs " + r.getInt("remaininglimit"));
        double fee = surcharge(u, amount), balance = u.getDouble("Balance");
        if (balance < amount + fee) throw new Fail("Insufficient Balance");
        balance = round(balance - amount - fee);
        u.put("Balance", balance);
        int whole = (int) Math.round(amount);
        r.put("consumedlimit", r.getInt("consumedlimit") + whole).put("remaininglimit", r.getInt("remaininglimit") - whole);
        String ref = "D" + (++seq), mode = q.optString("Mode", "IMPS"), now = stamp(System.currentTimeMillis());
        String narration = "DMR " + mode + " to " + b.getString("name") + " A/c " + b.getString("account");
        b.put("last_success_date", now).put("last_success_name", b.getString("name")).put("last_success_imps", ref);
        long at = System.currentTimeMillis();
        db.getJSONArray("wallet").put(obj("user", u.getString("Mobile"), "at", at, "n", seq, "Amount", money(amount + fee), "Balance", money(balance),
                "TransactionType", "Debit", "Narration", narration, "TransactionID", ref));
        db.getJSONArray("dmr").put(obj("user", u.getString("Mobile"), "at", at, "n", seq, "TotalAmount", money(amount + fee), "NetAmount", money(amount),
                "SurchargeAmount", money(fee), "Narration", narration, "Response", "Transaction Successful, Ref " + ref, "Status", "Success"));
        return txn("Transaction Successful", obj("TransactionID", ref, "balance", money(balance)));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject auth(JSONObject q) throws JSONException {
        JSONObject u = find(db.getJSONArray("users"), "Mobile", q.optString("UserID").trim());
        if (u == null || !u.getString("Password").equals(q.optString("Password"))) throw new Fail("Invalid UserID or Password");
        return u;
    }

    private JSONObject company(JSONObject q) throws JSONException {
        JSONObject c = db.getJSONObject("companies").optJSONObject(q.optString("ResellerID").trim());
        if (c == null) throw new Fail("Invalid Reseller");
        return c;
    }

    /** Remitter (by RemitterID) and its beneficiary (by BeneficiaryID). */
    private JSONObject[] beneficiary(JSONObject q) throws JSONException {
        JSONObject r = find(db.getJSONArray("remitters"), "id", q.optString("RemitterID"));
        JSONObject b = r == null ? null : find(r.getJSONArray("beneficiary"), "id", q.optString("BeneficiaryID"));
        if (b == null) throw new Fail("Beneficiary Not Found");
        return new JSONObject[]{r, b};
    }

    private void otp(String kind, JSONObject r, JSONObject b, String purpose) throws JSONException {
        lastOtp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        otps.put(kind + ":" + r.getString("id") + ":" + b.getString("id"), lastOtp);
        System.out.println("SMS to " + r.getString("mobile") + ": OTP " + lastOtp + " to " + purpose + " beneficiary " + b.getString("name"));
    }

    private void checkOtp(String kind, JSONObject[] rb, JSONObject q) throws JSONException {
        String key = kind + ":" + rb[0].getString("id") + ":" + rb[1].getString("id"), given = q.optString("OTP").trim();
        if (given.isEmpty()) throw new Fail("Enter OTP");
        if (!otps.containsKey(key)) throw new Fail("No OTP pending, request a new OTP");
        if (!otps.get(key).equals(given)) throw new Fail("Invalid OTP");
        otps.remove(key);
    }

    private static double amount(JSONObject q) {
        try {
            double a = Double.parseDouble(q.optString("Amount").trim());
            if (a > 0 && !Double.isInfinite(a)) return a;
        } catch (NumberFormatException ignored) {
            // falls through to the error below
        }
        throw new Fail("Invalid Amount");
    }

    /** The fee of the slab of the user's package that holds the amount. */
    private double surcharge(JSONObject u, double amount) throws JSONException {
        JSONArray slabs = db.getJSONArray("surcharges");
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject s = slabs.getJSONObject(i);
            double v = Double.parseDouble(s.getString("surcharge"));
            if (s.getString("packageid").equals(u.getString("PackageID"))
                    && Double.parseDouble(s.getString("startval")) <= amount && amount <= Double.parseDouble(s.getString("endval")))
                return s.getString("isFlat").equals("1") ? v : round(amount * v / 100);
        }
        throw new Fail("No surcharge slab for this amount");
    }

    /** The user's rows of a history between DateFrom and DateTo (whole days), newest first, page NoOfRecord. */
    private List<JSONObject> page(String key, JSONObject u, JSONObject q) throws JSONException {
        LocalDate from, to;
        try {
            from = LocalDate.parse(q.optString("DateFrom").trim(), DAY);
            to = LocalDate.parse(q.optString("DateTo").trim(), DAY);
        } catch (RuntimeException e) {
            throw new Fail("Invalid Date");
        }
        JSONArray all = db.getJSONArray(key);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            LocalDate d = time(r.getLong("at")).toLocalDate();
            if (r.getString("user").equals(u.getString("Mobile")) && !d.isBefore(from) && !d.isAfter(to)) rows.add(r);
        }
        rows.sort((a, b) -> a.optLong("at") != b.optLong("at") ? Long.compare(b.optLong("at"), a.optLong("at")) : Integer.compare(b.optInt("n"), a.optInt("n")));
        int start = Math.max(0, q.optInt("NoOfRecord")) * PAGE;
        if (start >= rows.size()) throw new Fail("No Record Found");
        return rows.subList(start, Math.min(rows.size(), start + PAGE));
    }

    private static JSONArray rows(JSONArray src) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < src.length(); i++) out.put(ok(new JSONObject(src.getJSONObject(i).toString())));
        return out;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        return null;
    }

    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.opt(k));
        return o;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) { // only for a non-finite number, which no caller passes
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static JSONArray arr(JSONObject o) { return new JSONArray().put(o); }

    private static JSONObject ok(JSONObject o) throws JSONException { return o.put("Status", "0"); }

    private static JSONObject txn(String status, Object data) throws JSONException { return obj("statuscode", "TXN", "status", status, "data", data); }

    private static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    private static double round(double d) { return Math.round(d * 100) / 100.0; }

    private static long millis(LocalDateTime t) { return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    private static LocalDateTime time(long ms) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()); }

    private static String stamp(long ms) { return time(ms).format(STAMP); }
}
