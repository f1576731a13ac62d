// Stand-in for the app's backup server (signIn.php, registration.php, createBackup.php, backupFile.php,
// queryBackup.php, queryFiles.php, removeBackup.php, ticketNumber.php), which cannot be had here.
// It keeps what it is given on disk: accounts, backups per account, files per backup and tickets.
// Run: java stubs/server/BackupServer.java [port] [dataDir]   (listens on 127.0.0.1 only; port 0 = any free port)
// The app reaches it when the Java system property yel.server names it (e.g. http://127.0.0.1:8765);
// YELDataUploader / YELFileDownloader then keep the code's paths and swap scheme, host and port.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * An HTTP server whose records live as one .properties file per record under dataDir: accounts,
 * backups, files and tickets tables, plus a counters.properties file that hands out ids; uploaded
 * bytes go under dataDir/store/<account directory>/<backup id>. Every request passes through
 * handle, which either streams a stored file or parses a multipart form and picks an endpoint by
 * file name.
 */
public class BackupServer {

    // Where the stored files are served from: http://127.0.0.1:<port>/smartbillsreminder/files/<backup directory>/<name>
    static final String FILES_PATH = "/smartbillsreminder/files/";

    /**
     * Set once in main before the server starts; every table folder, the store folder and the
     * counters file are resolved against it.
     */
    static File dataDir;
    /**
     * The port actually bound, read back after start, so queryFiles builds download links with it
     * even when port 0 was asked for.
     */
    static int port;

    public static void main(String[] args) throws IOException {
        // A first argument that is not a number makes parseInt throw and the server does not
        // start; with no arguments the port is 8765.
        int requestedPort = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        dataDir = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/smartbillsreminder-server");
        // mkdirs is called again by save for each table folder, so only this root has to exist up
        // front.
        dataDir.mkdirs();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.createContext("/", BackupServer::handle);
        // Requests are read on their own threads, so a client that never finishes its request (an
        // https:// thumbnail load sent to this plain-http port) does not hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // With a requested port of 0 the system picks a free one, and only this read-back tells
        // which.
        port = server.getAddress().getPort();
        System.out.println("BackupServer listening on http://127.0.0.1:" + port + " data " + dataDir.getAbsolutePath());
    }

    // Endpoints are found by their file name, whatever folder the app's address names
    // (/smartbillsreminder/, /reminders/, /api/ ...).
    static synchronized void handle(HttpExchange exchange) throws IOException {
        // handle is synchronized, so requests run one at a time; the read-count-write in nextId
        // and the check-then-save in registration rely on that to avoid two requests getting the
        // same id or registering one e-mail twice.
        try {
            String path = exchange.getRequestURI().getPath();
            // Downloads are checked first because their paths carry a backup directory and file
            // name, not an endpoint name, and a GET has no form to parse.
            if (path.startsWith(FILES_PATH)) {
                download(exchange, path.substring(FILES_PATH.length()));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            // The form is parsed before the endpoint is chosen; a request that is not multipart
            // gives an empty form whose get returns "" for every field, which each endpoint then
            // turns into a text reply.
            Form form = Form.read(exchange);
            String reply;
            switch (name) {
                case "registration.php": reply = registration(form); break;
                case "signIn.php": reply = signIn(form); break;
                case "createBackup.php": reply = createBackup(form); break;
                case "backupFile.php": reply = backupFile(form); break;
                case "queryBackup.php": reply = queryBackup(form); break;
                case "queryFiles.php": reply = queryFiles(form); break;
                case "removeBackup.php": reply = removeBackup(form); break;
                case "ticketNumber.php": reply = ticketNumber(form); break;
                default:
                    send(exchange, 404, "Not found.");
                    return;
            }
            // Refusals such as "Backup not found." also go out with status 200: the app tells
            // success from the reply text, which is "OK", a ticket number or a JSON array starting
            // with "[".
            send(exchange, 200, reply);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including a malformed stored record or a bad counter value, becomes a
            // 500 whose body is the exception's toString.
            send(exchange, 500, "Server error: " + ex);
        }
    }

    // ---------------------------------------------------------------- endpoints

    // email, password -> "OK"
    static String registration(Form form) throws IOException {
        // The e-mail is trimmed but the password is not, so spaces around a password are part of
        // it.
        String email = form.get("email").trim();
        String password = form.get("password");
        if (email.isEmpty() || password.isEmpty())
            return "E-mail address and password are required.";
        if (findAccount(email) != null)
            return "This e-mail address is already registered.";

        String id = nextId("account");
        // A fresh 16-byte random salt per account makes equal passwords give different stored
        // hashes.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        Properties account = new Properties();
        account.setProperty("id", id);
        account.setProperty("email", email);
        account.setProperty("salt", HexFormat.of().formatHex(salt));
        account.setProperty("passwordHash", hash(salt, password));
        // The account's storage directory is its id, so backups of account 3 are stored under
        // store/3/.
        account.setProperty("directory", id);
        account.setProperty("active", "1");
        account.setProperty("created", now());
        save("accounts", id, account);
        return "OK";
    }

    // email, password -> [{"id","directory","active","created"}]
    static String signIn(Form form) throws IOException {
        Properties account = findAccount(form.get("email").trim());
        // The check recomputes the hash from the stored salt and the sent password and compares
        // hex strings; an unknown e-mail and a wrong password give the same reply.
        if (account == null
                || !hash(HexFormat.of().parseHex(account.getProperty("salt")), form.get("password")).equals(account.getProperty("passwordHash")))
            return "Invalid e-mail address or password.";
        // The reply is a one-element array; salt and passwordHash are left out because json copies
        // only the named fields.
        return "[" + json(account, "id", "directory", "active", "created") + "]";
    }

    // accountsId, directory, label, created, size -> [{"id","accountsId","directory","label","size","created"}]
    static String createBackup(Form form) throws IOException {
        // load returns null for an empty or non-numeric accountsId, so a missing field reads as an
        // unknown account.
        Properties account = load("accounts", form.get("accountsId"));
        if (account == null)
            return "Account not found. Please sign in again.";

        String id = nextId("backup");
        Properties backup = new Properties();
        backup.setProperty("id", id);
        backup.setProperty("accountsId", account.getProperty("id"));
        // For account directory 3 and backup id 7 this is "3/7", which names both the store folder
        // and the path part of download links.
        backup.setProperty("directory", account.getProperty("directory") + "/" + id);
        backup.setProperty("label", form.get("label"));
        // An empty size becomes "0" and an empty created becomes the server's current time; any
        // other text is stored as sent.
        backup.setProperty("size", form.get("size").isEmpty() ? "0" : form.get("size"));
        backup.setProperty("created", form.get("created").isEmpty() ? now() : form.get("created"));
        save("backups", id, backup);
        return "[" + json(backup, "id", "accountsId", "directory", "label", "size", "created") + "]";
    }

    // accountsId, directory, backupId, size, uploaded_file -> "OK"
    static String backupFile(Form form) throws IOException {
        Properties backup = load("backups", form.get("backupId"));
        if (backup == null)
            return "Backup not found.";
        if (form.fileName == null)
            return "No file received.";

        // Only the last part of the sent name is kept, so the file stays in the backup's folder.
        String name = new File(form.fileName.replace('\\', '/')).getName();
        if (name.isEmpty())
            return "No file received.";
        File folder = new File(new File(dataDir, "store"), backup.getProperty("directory"));
        folder.mkdirs();
        // Files.write truncates an existing file, so the same name sent twice leaves only the
        // newer bytes on disk.
        Files.write(new File(folder, name).toPath(), form.fileContent);

        // A file sent again under the same name replaces the earlier one.
        Properties file = null;
        // The loop keeps the last matching record, which is the one with the highest id because
        // list sorts by id.
        for (Properties f : list("files"))
            if (f.getProperty("backupId").equals(backup.getProperty("id")) && f.getProperty("name").equals(name))
                file = f;
        if (file == null) {
            file = new Properties();
            file.setProperty("id", nextId("file"));
        }
        file.setProperty("accountsId", backup.getProperty("accountsId"));
        file.setProperty("backupId", backup.getProperty("id"));
        file.setProperty("name", name);
        // The size recorded is the byte count actually received, not the size field of the form.
        file.setProperty("size", String.valueOf(form.fileContent.length));
        file.setProperty("created", now());
        save("files", file.getProperty("id"), file);
        return "OK";
    }

    // accountsId -> [{"id","accountsId","directory","label","size","created"}, ...], newest first
    static String queryBackup(Form form) throws IOException {
        List<Properties> backups = new ArrayList<>();
        for (Properties b : list("backups"))
            if (b.getProperty("accountsId").equals(form.get("accountsId")))
                backups.add(b);
        // Dates written by now() have fixed width, so comparing them as strings orders them in
        // time; b before a makes the newest backup come first.
        backups.sort((a, b) -> b.getProperty("created").compareTo(a.getProperty("created")));

        StringBuilder reply = new StringBuilder("[");
        for (Properties b : backups) {
            // A length above 1 means something follows the opening "[", so a comma is needed; an
            // account with no backups gets "[]".
            if (reply.length() > 1) reply.append(",");
            reply.append(json(b, "id", "accountsId", "directory", "label", "size", "created"));
        }
        return reply.append("]").toString();
    }

    // backupId -> [{"id","accountsId","backupId","fileUrl","size","created"}, ...]
    static String queryFiles(Form form) throws IOException {
        Properties backup = load("backups", form.get("backupId"));
        if (backup == null)
            return "Backup not found.";

        StringBuilder reply = new StringBuilder("[");
        for (Properties f : list("files")) {
            if (!f.getProperty("backupId").equals(backup.getProperty("id")))
                continue;
            f.setProperty("fileUrl", "http://127.0.0.1:" + port + FILES_PATH + backup.getProperty("directory") + "/" + f.getProperty("name"));
            if (reply.length() > 1) reply.append(",");
            reply.append(json(f, "id", "accountsId", "backupId", "fileUrl", "size", "created"));
        }
        return reply.append("]").toString();
    }

    // backupId, directory -> "OK"
    static String removeBackup(Form form) throws IOException {
        Properties backup = load("backups", form.get("backupId"));
        if (backup == null)
            return "Backup not found.";

        // File records are deleted by the ids found in list, so the records of the backup
        // disappear before its stored bytes do.
        for (Properties f : list("files"))
            if (f.getProperty("backupId").equals(backup.getProperty("id")))
                new File(new File(dataDir, "files"), f.getProperty("id") + ".properties").delete();
        File folder = new File(new File(dataDir, "store"), backup.getProperty("directory"));
        File[] stored = folder.listFiles();
        if (stored != null)
            for (File file : stored)
                file.delete();
        // The backup's own folder is removed after its files; the account folder above it is left
        // in place.
        folder.delete();
        new File(new File(dataDir, "backups"), backup.getProperty("id") + ".properties").delete();
        return "OK";
    }

    // userId -> a new ticket number
    static String ticketNumber(Form form) throws IOException {
        // The reply is the bare new id, e.g. "1" for the first ticket, since tickets are counted
        // apart from other kinds.
        String id = nextId("ticket");
        Properties ticket = new Properties();
        ticket.setProperty("id", id);
        ticket.setProperty("userId", form.get("userId"));
        ticket.setProperty("created", now());
        save("tickets", id, ticket);
        return id;
    }

    // GET of a stored file
    static void download(HttpExchange exchange, String relative) throws IOException {
        // Both paths are made canonical so ".." segments and links are resolved before the prefix
        // check.
        File root = new File(dataDir, "store").getCanonicalFile();
        File file = new File(root, relative).getCanonicalFile();
        // Appending the separator stops a sibling such as store2 from passing as inside store, and
        // isFile refuses folders and missing names with the same 404.
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "File not found.");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // The length is sent up front, so the body is streamed without chunking.
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody(); InputStream in = new FileInputStream(file)) {
            in.transferTo(out);
        }
    }

    // ---------------------------------------------------------------- storage: one .properties file per record

    static Properties load(String table, String id) throws IOException {
        // Requiring digits only keeps a sent id from naming anything but a file directly inside
        // the table folder; null, "" and "abc" all give null.
        if (id == null || id.isEmpty() || !id.matches("[0-9]+"))
            return null;
        File file = new File(new File(dataDir, table), id + ".properties");
        if (!file.isFile())
            return null;
        Properties record = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            record.load(in);
        }
        return record;
    }

    static void save(String table, String id, Properties record) throws IOException {
        File folder = new File(dataDir, table);
        folder.mkdirs();
        // A record written again under the same id replaces the earlier file whole.
        try (OutputStream out = new FileOutputStream(new File(folder, id + ".properties"))) {
            record.store(out, null);
        }
    }

    static List<Properties> list(String table) throws IOException {
        List<Properties> records = new ArrayList<>();
        File[] files = new File(dataDir, table).listFiles();
        if (files != null)
            for (File file : files)
                if (file.getName().matches("[0-9]+\\.properties"))
                    records.add(load(table, file.getName().substring(0, file.getName().length() - ".properties".length())));
        // Ids are compared as numbers, so 10 sorts after 9 rather than after 1.
        records.sort((a, b) -> Long.compare(Long.parseLong(a.getProperty("id")), Long.parseLong(b.getProperty("id"))));
        return records;
    }

    static Properties findAccount(String email) throws IOException {
        for (Properties account : list("accounts"))
            if (account.getProperty("email").equalsIgnoreCase(email))
                return account;
        return null;
    }

    // Numbers counted per kind and kept in counters.properties.
    static String nextId(String kind) throws IOException {
        // Every kind shares one counters file, one line per kind; a kind not yet seen starts from
        // 0, so its first id is "1" and the next "2".
        File file = new File(dataDir, "counters.properties");
        Properties counters = new Properties();
        if (file.isFile())
            try (InputStream in = new FileInputStream(file)) {
                counters.load(in);
            }
        long next = Long.parseLong(counters.getProperty(kind, "0")) + 1;
        counters.setProperty(kind, String.valueOf(next));
        // The counter is saved before the id is returned, so an id is never handed out twice even
        // if the record that uses it fails to save.
        try (OutputStream out = new FileOutputStream(file)) {
            counters.store(out, null);
        }
        return String.valueOf(next);
    }

    static String hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest covers the salt bytes followed by the UTF-8 password bytes; the result is
            // 64 hex characters.
            digest.update(salt);
            return HexFormat.of().formatHex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            // A missing SHA-256 algorithm is turned into an unchecked exception, which handle
            // reports as a 500.
            throw new IllegalStateException(ex);
        }
    }

    // The date form the app reads with YELUtilsSQLite.SQLiteDateTimeToDate.
    static String now() {
        // Gives e.g. "2000-01-31 14:05:09" in the server's local time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------- replies

    // One JSON object holding the named fields as strings (the app reads them with getString / getLong).
    static String json(Properties record, String... names) {
        StringBuilder sb = new StringBuilder("{");
        for (String name : names) {
            if (sb.length() > 1) sb.append(",");
            // A field the record does not have is written as "", so every named key is always
            // present.
            sb.append(quote(name)).append(":").append(quote(record.getProperty(name, "")));
        }
        return sb.append("}").toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append("\"").toString();
    }

    // The reply is one line; the app reads the first line of it.
    static void send(HttpExchange exchange, int status, String text) throws IOException {
        // The byte length, not the character count, is the content length, so replies with
        // non-ASCII text are not cut short.
        byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- multipart/form-data request

    static class Form {
        /**
         * A field sent twice keeps the later value.
         */
        Map<String, String> fields = new HashMap<>();
        String fileName;
        /**
         * Only the part named uploaded_file with a filename fills these; both stay null when none
         * was sent.
         */
        byte[] fileContent;

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        static Form read(HttpExchange exchange) throws IOException {
            Form form = new Form();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary="))
                return form;
            // For "multipart/form-data; boundary=abc; x=y" this takes "abc"; surrounding quotes
            // are removed.
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
            if (boundary.contains(";")) boundary = boundary.substring(0, boundary.indexOf(';'));
            boundary = boundary.trim().replace("\"", "");
            // ISO-8859-1 maps each character to one byte, so the delimiter bytes match the raw
            // body exactly.
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length;
                // "--" after the delimiter closes the body
                if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-')
                    break;
                // A part runs up to the next delimiter; a body whose last delimiter is missing
                // drops its final part.
                int next = indexOf(body, delimiter, partStart);
                if (next < 0)
                    break;
                form.readPart(body, partStart, next);
                // The next delimiter becomes the start of the following part, so each delimiter is
                // searched for only once.
                start = next;
            }
            return form;
        }

        // One part between two delimiters: CRLF, headers, CRLF CRLF, content, CRLF.
        void readPart(byte[] body, int from, int to) {
            // The blank line after the headers is searched from the part's start; a part without
            // one, or whose blank line lies past the next delimiter, is skipped.
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headersEnd < 0 || headersEnd > to)
                return;
            // The header text begins with the CRLF that follows the delimiter, which gives an
            // empty first line that headerParam passes over.
            String headers = new String(body, from, headersEnd - from, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = to;
            // The CRLF before the next delimiter belongs to the framing, not the content, so it is
            // cut off when present.
            if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n')
                contentEnd -= 2;
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            // A part whose Content-Disposition has no name is ignored.
            if (name == null)
                return;
            if (filename != null) {
                // File parts under any other name are dropped.
                if (name.equals("uploaded_file")) {
                    fileName = filename;
                    fileContent = Arrays.copyOfRange(body, contentStart, contentEnd);
                }
            } else {
                fields.put(name, new String(body, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8));
            }
        }

        // name="..." / filename="..." of the Content-Disposition header
        static String headerParam(String headers, String param) {
            for (String line : headers.split("\r\n")) {
                // The header name is matched without regard to case.
                if (!line.toLowerCase().startsWith("content-disposition:"))
                    continue;
                for (String piece : line.split(";")) {
                    piece = piece.trim();
                    // Pieces are matched from their start, so looking up "name" never picks up the
                    // filename= piece.
                    if (piece.startsWith(param + "=")) {
                        String value = piece.substring(param.length() + 1);
                        // Quotes are stripped only when the value has them at both ends; an
                        // unquoted value is returned as is.
                        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2)
                            value = value.substring(1, value.length() - 1);
                        return value;
                    }
                }
            }
            return null;
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++)
                    if (data[i + j] != pattern[j])
                        continue outer;
                return i;
            }
            return -1;
        }
    }
}
