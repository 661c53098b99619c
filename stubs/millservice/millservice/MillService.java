/*
 * Stand-in for the mill's SOAP web service (sugarusers.asmx, namespace http://tempuri.org/), which
 * can't be had here. It answers every method the app calls over HTTP on this machine, computed from
 * the sample data of one crushing season in stubs/millservice/data (tab-separated text, one file a
 * table), filtered by the request's parameters. Each reply is the SOAP 1.1 response
 * <Method>Response/<Method>Result holding a string, as an ASMX service sends; rows are
 * <NewDataSet><Table>...</Table></NewDataSet> with the columns the app's readers know.
 *
 * The data is the season named by the system property mill.season (its first year); by default the
 * one the app's main screen offers first: last year's. Other years have no data. A parameter that
 * must be a number and isn't gets a SOAP fault, as the real service's typed parameters would.
 */
package millservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class MillService {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NO_DATA = "No Data Exists.";

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final int season;

    /** Starts the service on a free port of the loopback address. */
    public static MillService start(File dataDir) throws IOException {
        return new MillService(dataDir);
    }

    private MillService(File dataDir) throws IOException {
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".tsv"));
        if (files == null) {
            throw new IOException("No data in " + dataDir);
        }
        for (File file : files) {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            String[] header = lines.get(0).split("\t");
            List<Map<String, String>> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < cells.length ? cells[i] : "");
                }
                rows.add(row);
            }
            tables.put(file.getName().replace(".tsv", ""), rows);
        }
        season = Integer.parseInt(System.getProperty("mill.season",
                String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give ksoap2's soap.endpoint setting. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static final class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String method = action.substring(action.lastIndexOf('/') + 1);
        int status = 200;
        String body;
        try {
            Map<String, String> parameters = parameters(exchange.getRequestBody().readAllBytes());
            body = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + escape(answer(method, parameters)) + "</" + method + "Result></" + method + "Response>";
        } catch (Fault fault) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(fault.getMessage())
                    + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The request element's children, by name; a nil or empty one is "". */
    private static Map<String, String> parameters(byte[] request) throws Fault {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
            Element body = (Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0);
            Map<String, String> parameters = new HashMap<>();
            for (Node call = body.getFirstChild(); call != null; call = call.getNextSibling()) {
                for (Node p = call.getFirstChild(); p != null; p = p.getNextSibling()) {
                    if (p.getNodeType() == Node.ELEMENT_NODE) {
                        parameters.put(p.getLocalName(), p.getTextContent().trim());
                    }
                }
            }
            return parameters;
        } catch (Exception e) {
            throw new Fault("Server was unable to read request. ---> " + e.getMessage());
        }
    }

    private String answer(String method, Map<String, String> p) throws Fault {
        boolean inSeason = number(p, "year") == season;
        switch (method) {
            case "getGrowerDetailsEnquiry": {
                String v = code(p, "villcode"), g = code(p, "growcode");
                return growers(inSeason, row -> row.get("v_code").equals(v) && row.get("g_code").equals(g), true);
            }
            case "getAllGrowers":
                return growers(inSeason, row -> true, false);
            case "getAllVillages":
                return dataSet(select("villages", inSeason, row -> true), row -> columns(
                        "v_code", row.get("v_code"), "v_name", row.get("v_name"), "v_cnt_cd", row.get("c_code"),
                        "v_soc_cd", row.get("so_code"), "v_sp_cd", row.get("sp_code")));
            case "getAllSuperwisers":
                return dataSet(select("supervisors", inSeason, row -> true), row -> columns(
                        "SP_Code", row.get("sp_code"), "SP_Name", row.get("sp_name"), "v_code", row.get("v_code")));
            case "getSociety":
                return dataSet(select("societies", inSeason, row -> true), row -> columns(
                        "So_Code", row.get("so_code"), "so_Name", row.get("so_name")));
            case "getAllCentres":
                return dataSet(select("centres", inSeason, row -> true), row -> columns(
                        "c_code", row.get("c_code"), "c_name", row.get("c_name"), "c_soc_cd", row.get("so_code")));
            case "Survey":
                return dataSet(select("plots", inSeason, grower(p, "villcode", "growcode")), row -> {
                    boolean plant = row.get("type").equals("Plant");
                    return columns("PL_Serial1", row.get("plot_no"), "VName", village(row).get("v_name"),
                            "vrname", row.get("variety"), "Plant", plant ? row.get("area") : "0.00",
                            "Pedi", plant ? "0.00" : row.get("area"), "GH_East", row.get("east"),
                            "Gh_West", row.get("west"), "GH_North", row.get("north"), "Gh_South", row.get("south"),
                            "GH_Area", row.get("area"), "isSurvey", row.get("gps"),
                            "gh_ne_lat", row.get("ne_lat"), "gh_ne_lng", row.get("ne_lng"),
                            "gh_nw_lat", row.get("nw_lat"), "gh_nw_lng", row.get("nw_lng"),
                            "gh_se_lat", row.get("se_lat"), "gh_se_lng", row.get("se_lng"),
                            "gh_sw_lat", row.get("sw_lat"), "gh_sw_lng", row.get("sw_lng"));
                });
            case "Calendar":
                return calendar(select("indents", inSeason, grower(p, "villcode", "growcode")));
            case "Purchy":
                return dataSet(select("indents", inSeason, grower(p, "villcode", "growcode")), row -> columns(
                        "is_no", row.get("is_no"), "is_ftn", row.get("is_ftn"), "is_col", row.get("is_col"),
                        "md_Name", row.get("mode"), "is_is_dt", row.get("is_dt"), "is_ds_dt", row.get("ds_dt"),
                        "contition", row.get("condition"), "Variety", row.get("variety"), "status", row.get("status")));
            case "Raseed":
                return dataSet(select("weighments", inSeason, grower(p, "villcode", "growcode")), row -> columns(
                        "m_number", row.get("m_number"), "M_DATE", row.get("m_date"), "Centre", row.get("centre"),
                        "Mode", row.get("mode"), "m_gross", row.get("gross"), "m_tare", row.get("tare"),
                        "m_joona", row.get("joona"), "TotalWeight", money(net(row)),
                        "m_amount", money(net(row) * amount(row, "rate")), "m_shift", row.get("shift"),
                        "m_indent", row.get("indent"), "Variety", row.get("variety")));
            case "Payment": {
                Predicate<Map<String, String>> grower = grower(p, "villcode", "growcode");
                return dataSet(select("weighments", inSeason, row -> grower.test(row) && !row.get("pay_date").isEmpty()),
                        row -> {
                            double value = net(row) * amount(row, "rate");
                            Map<String, String> account = first("growers", inSeason, sameGrower(row));
                            return columns("m_number", row.get("m_number"), "m_dt", row.get("m_date"),
                                    "NetWeight", money(net(row)), "m_amount", money(value), "Dedn", row.get("dedn"),
                                    "m_payamt", money(value - amount(row, "dedn")), "m_advdtt", row.get("pay_date"),
                                    "m_accnt", account.get("account"), "BankName", account.get("bank"),
                                    "Variety", row.get("variety"));
                        });
            }
            case "YardPosition":
                return yard(select("yard", inSeason, row -> true));
            case "HourlyCrushing": {
                List<Map<String, String>> hours = select("hourly", inSeason, row -> true);
                if (hours.isEmpty()) {
                    return dataSet(hours, row -> columns());
                }
                Map<String, String> table = new LinkedHashMap<>();
                for (Map<String, String> row : hours) {
                    table.put(row.get("slot"), row.get("qty"));
                }
                return dataSet(List.of(table), row -> row);
            }
            case "GetGrowerDetails":
                return plotsNear(inSeason, decimal(p, "lat"), decimal(p, "lng"));
            case "GetGrowerWisePlot": {
                List<Map<String, String>> plots = select("plots", inSeason, grower(p, "v_code", "g_code"));
                return plots.isEmpty() ? NO_DATA : dataSet(plots, row -> columns("PLOT_NO", row.get("plot_no")));
            }
            case "GetGrowerPlotDetails_ForRoute": {
                Predicate<Map<String, String>> grower = grower(p, "villid", "growid");
                String plot = p.getOrDefault("plotsno", "");
                List<Map<String, String>> plots = select("plots", inSeason,
                        row -> grower.test(row) && row.get("plot_no").equals(plot));
                return plots.isEmpty() ? NO_DATA : dataSet(plots, row -> columns(
                        "Latitude", degrees(centre(row, "lat")), "Longitude", degrees(centre(row, "lng"))));
            }
            case "getLoanHeadWiseSummary":
                return loans(select("loans", inSeason, row -> true), "loan_code", false, false);
            case "getSocietyWiseSummary":
                return loans(select("loans", inSeason, row -> true), "so_code", false, false);
            case "getSuperviserWiseLoanHeadWiseSummary":
                return loans(select("loans", inSeason, loanFilter(p)), "loan_code", true, false);
            case "getVillageWiseLoanHeadWiseSummary":
                return loans(select("loans", inSeason, loanFilter(p)), "loan_code", true, false);
            case "getVillageWiseGrowerWiseLoanHeadWiseSummary":
                return loans(select("loans", inSeason, loanFilter(p)), "loan_code", true, true);
            default:
                throw new Fault("Server did not recognize the value of HTTP Header SOAPAction: " + method + ".");
        }
    }

    // ---- the tables ----

    private List<Map<String, String>> select(String table, boolean inSeason, Predicate<Map<String, String>> filter) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (inSeason) {
            for (Map<String, String> row : tables.get(table)) {
                if (filter.test(row)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private Map<String, String> first(String table, boolean inSeason, Predicate<Map<String, String>> filter) {
        List<Map<String, String>> rows = select(table, inSeason, filter);
        return rows.isEmpty() ? new HashMap<>() : rows.get(0);
    }

    private Map<String, String> village(Map<String, String> row) {
        return first("villages", true, v -> v.get("v_code").equals(row.get("v_code")));
    }

    private static Predicate<Map<String, String>> sameGrower(Map<String, String> row) {
        return other -> other.get("v_code").equals(row.get("v_code")) && other.get("g_code").equals(row.get("g_code"));
    }

    private static Predicate<Map<String, String>> grower(Map<String, String> p, String village, String grower) throws Fault {
        String v = code(p, village), g = code(p, grower);
        return row -> row.get("v_code").equals(v) && row.get("g_code").equals(g);
    }

    // ---- the replies ----

    private String growers(boolean inSeason, Predicate<Map<String, String>> filter, boolean enquiry) {
        String crushYear = season + "-" + (season + 1);
        return dataSet(select("growers", inSeason, filter), row -> {
            Map<String, String> village = village(row);
            String centre = first("centres", true, c -> c.get("c_code").equals(village.get("c_code"))).get("c_name");
            String society = first("societies", true, s -> s.get("so_code").equals(village.get("so_code"))).get("so_name");
            if (enquiry) {
                return columns("G_Name", row.get("g_name"), "F_Name", row.get("f_name"), "V_Name", village.get("v_name"),
                        "g_unique_cd", row.get("unique_cd"), "G_Mobile_Number", row.get("mobile"), "C_Name", centre,
                        "S_Name", society, "Bank", row.get("bank"), "g_accnt", row.get("account"),
                        "MD_Mode", row.get("supply_mode"), "crushyear", crushYear, "g_bquota", row.get("bond_quota"),
                        "g_TArea", row.get("total_area"), "AvgUpaj", row.get("avg_upaj"), "g_T_Bond", row.get("t_bond"));
            }
            return columns("g_soc_cd", village.get("so_code"), "g_cnt_cd", village.get("c_code"),
                    "g_vill", row.get("v_code"), "g_code", row.get("g_code"), "g_name", row.get("g_name"),
                    "g_father", row.get("f_name"), "Village", village.get("v_name"), "centre", centre,
                    "SupplyMode", row.get("supply_mode"), "crushyear", crushYear, "g_bquota", row.get("bond_quota"),
                    "g_tarea", row.get("total_area"));
        });
    }

    /** Indents counted by fortnight, variety and column, as a grouped query gives them: the columns with none are left out. */
    private static String calendar(List<Map<String, String>> indents) {
        Map<String, int[]> counts = new TreeMap<>();
        for (Map<String, String> row : indents) {
            String key = String.format(Locale.ROOT, "%03d\t%s", Integer.parseInt(row.get("is_ftn")), row.get("variety"));
            counts.computeIfAbsent(key, k -> new int[16])[Integer.parseInt(row.get("is_col"))]++;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        counts.forEach((key, counted) -> {
            String[] fortnightAndVariety = key.split("\t");
            for (int column = 1; column <= 15; column++) {
                if (counted[column] == 0) {
                    continue;
                }
                rows.add(columns("is_ftn", String.valueOf(Integer.parseInt(fortnightAndVariety[0])),
                        "Variety", fortnightAndVariety[1], "is_col", String.valueOf(column),
                        "is_count", String.valueOf(counted[column])));
            }
        });
        return dataSet(rows, row -> row);
    }

    /** Vehicles in the yard counted and weighed by type and state, carts first, then trollies, then trucks. */
    private static String yard(List<Map<String, String>> vehicles) {
        if (vehicles.isEmpty()) {
            return dataSet(vehicles, row -> row);
        }
        String[] states = {"pending_gross", "pending_tare", "tare_done"};
        Map<String, String> table = new LinkedHashMap<>();
        for (String type : new String[] {"cart", "trolly", "truck"}) {
            for (String state : states) {
                int nos = 0;
                double qty = 0;
                for (Map<String, String> vehicle : vehicles) {
                    if (vehicle.get("type").equals(type) && vehicle.get("state").equals(state)) {
                        nos++;
                        qty += Double.parseDouble(vehicle.get("qty"));
                    }
                }
                table.put(type + "_" + state + "_nos", String.valueOf(nos));
                table.put(type + "_" + state + "_Qty", money(qty));
            }
        }
        for (String state : states) {
            double qty = 0;
            for (Map<String, String> vehicle : vehicles) {
                if (vehicle.get("state").equals(state)) {
                    qty += Double.parseDouble(vehicle.get("qty"));
                }
            }
            table.put(state + "_Total_Qty", money(qty));
        }
        return dataSet(List.of(table), row -> row);
    }

    /** Plots whose centre lies within a kilometre of the point, as rows of #@#-joined fields. */
    private String plotsNear(boolean inSeason, double lat, double lng) {
        StringBuilder reply = new StringBuilder();
        for (Map<String, String> plot : select("plots", inSeason, row -> true)) {
            double dLat = Math.toRadians(centre(plot, "lat") - lat);
            double dLng = Math.toRadians(centre(plot, "lng") - lng) * Math.cos(Math.toRadians(lat));
            if (6371000 * Math.hypot(dLat, dLng) > 1000) {
                continue;
            }
            Map<String, String> grower = first("growers", true, sameGrower(plot));
            Map<String, String> village = village(plot);
            // 0 year, 1 society, 2 centre, 3 village code, 4 plot, 5 grower code, 6 grower, 7 father,
            // 8 mobile, 9 village, 10 variety code, 11 type, 12 GPS survey, 13 supervisor, 14 variety,
            // 15 cane area, 16 unique code, 17-24 the corners NE, NW, SE, SW as latitude, longitude.
            String[] fields = {String.valueOf(season), village.get("so_code"), village.get("c_code"), plot.get("v_code"),
                    plot.get("plot_no"), plot.get("g_code"), grower.get("g_name"), grower.get("f_name"),
                    grower.get("mobile"), village.get("v_name"), plot.get("variety").replace(" ", ""),
                    plot.get("type"), plot.get("gps"), village.get("sp_code"), plot.get("variety"), plot.get("area"),
                    grower.get("unique_cd"), plot.get("ne_lat"), plot.get("ne_lng"), plot.get("nw_lat"),
                    plot.get("nw_lng"), plot.get("se_lat"), plot.get("se_lng"), plot.get("sw_lat"), plot.get("sw_lng")};
            reply.append(reply.length() == 0 ? "" : "#@@#").append(String.join("#@#", fields));
        }
        return reply.length() == 0 ? NO_DATA : reply.toString();
    }

    /** Loan rows of the village, grower, loan head and supervisor asked for; "" matches all. */
    private Predicate<Map<String, String>> loanFilter(Map<String, String> p) {
        String v = p.getOrDefault("villCode", ""), g = p.getOrDefault("growerCode", "");
        String loan = p.getOrDefault("loanCode", ""), supervisor = p.getOrDefault("supCode", "");
        return row -> (v.isEmpty() || row.get("v_code").equals(v)) && (g.isEmpty() || row.get("g_code").equals(g))
                && (loan.isEmpty() || row.get("loan_code").equals(loan))
                && (supervisor.isEmpty() || village(row).get("sp_code").equals(supervisor));
    }

    /** Loans, recoveries and balances totalled by loan head or society (and supervisor). */
    private String loans(List<Map<String, String>> loans, String by, boolean perSupervisor, boolean transfers) {
        Map<String, double[]> totals = new TreeMap<>();
        Map<String, Map<String, String>> firstRow = new HashMap<>();
        for (Map<String, String> row : loans) {
            Map<String, String> village = village(row);
            String group = (by.equals("so_code") ? village.get("so_code") : row.get(by))
                    + (perSupervisor ? "\t" + village.get("sp_code") : "");
            double[] sum = totals.computeIfAbsent(group, k -> new double[3]);
            sum[0] += amount(row, "amount");
            sum[1] += amount(row, "recovery");
            sum[2] += amount(row, "transfer_recovery");
            firstRow.putIfAbsent(group, row);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        totals.forEach((group, sum) -> {
            Map<String, String> row = firstRow.get(group);
            Map<String, String> village = village(row);
            Map<String, String> out;
            if (by.equals("so_code")) {
                out = columns("SocietyCode", village.get("so_code"), "SocietyName",
                        first("societies", true, s -> s.get("so_code").equals(village.get("so_code"))).get("so_name"));
            } else {
                out = columns("LoanCode", row.get("loan_code"), "LoanName", row.get("loan_name"));
            }
            out.put("LoanAmount", money(sum[0]));
            out.put("LoanRecovery", money(sum[1]));
            if (transfers) {
                out.put("TransferRecovery", money(sum[2]));
            }
            out.put("Balance", money(sum[0] - sum[1] - sum[2]));
            if (perSupervisor) {
                out.put("sp_code", village.get("sp_code"));
                out.put("SP_Name", first("supervisors", true, s -> s.get("sp_code").equals(village.get("sp_code"))).get("sp_name"));
            }
            rows.add(out);
        });
        return dataSet(rows, r -> r);
    }

    // ---- values ----

    private static double net(Map<String, String> row) {
        return amount(row, "gross") - amount(row, "tare") - amount(row, "joona");
    }

    private static double amount(Map<String, String> row, String column) {
        return Double.parseDouble(row.get(column));
    }

    private static double centre(Map<String, String> plot, String axis) {
        return (amount(plot, "ne_" + axis) + amount(plot, "nw_" + axis) + amount(plot, "se_" + axis)
                + amount(plot, "sw_" + axis)) / 4;
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String degrees(double value) {
        return String.format(Locale.ROOT, "%.6f", value);
    }

    /** Parameters the real service types as numbers: one that isn't gets a fault. */
    private static int number(Map<String, String> p, String name) throws Fault {
        try {
            return Integer.parseInt(p.getOrDefault(name, ""));
        } catch (NumberFormatException e) {
            throw badInput(name);
        }
    }

    private static double decimal(Map<String, String> p, String name) throws Fault {
        try {
            return Double.parseDouble(p.getOrDefault(name, ""));
        } catch (NumberFormatException e) {
            throw badInput(name);
        }
    }

    private static Fault badInput(String name) {
        return new Fault("Server was unable to read request. ---> Input string was not in a correct format. (" + name + ")");
    }

    private static String code(Map<String, String> p, String name) throws Fault {
        return String.valueOf(number(p, name));
    }

    private static Map<String, String> columns(String... namesAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    private interface Columns {
        Map<String, String> of(Map<String, String> row);
    }

    private static String dataSet(List<Map<String, String>> rows, Columns columns) {
        if (rows.isEmpty()) {
            return "<NewDataSet />";
        }
        StringBuilder xml = new StringBuilder("<NewDataSet>");
        for (Map<String, String> row : rows) {
            xml.append("<Table>");
            columns.of(row).forEach((name, value) -> {
                if (!value.isEmpty()) { // as a data set leaves out a null column
                    xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
                }
            });
            xml.append("</Table>");
        }
        return xml.append("</NewDataSet>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
