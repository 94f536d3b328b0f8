/*
 * Stand-in for the company's server, which can't be had here. It answers the app's SOAP 1.1 calls
 * (util/ConnSoap) on the server's endpoint paths from Company, and serves FTP (util/SendImage)
 * through Apache FtpServer with the account that SendImage logs in with; uploaded images land in
 * <home>/ftp/image_product_contract and stay there for Company's other calls.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer
 *      [-Dstandin.port=8080 -Dstandin.ftp.port=1189 -Dstandin.home=folder]   (home: a new temporary folder)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StandInServer {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NAMESPACE = "http://tempuri.org/";
    static final String FTP_USER = "YOUR_FTP_ID";
    static final String FTP_PASSWORD = "YOUR_FTP_PASSWORD";

    /** The methods that each endpoint of the server answers. */
    static final Map<String, List<String>> ENDPOINTS = new LinkedHashMap<>();

    static {
        ENDPOINTS.put("/sub_asmx/asmx_soap.asmx", Arrays.asList("Procedure_List01", "Procedure_Execute01"));
        ENDPOINTS.put("/sub_asmx/asmx_json_dam_to_ku.asmx", Arrays.asList("CarWonbuDetail_Search"));
        ENDPOINTS.put("/sub_asmx/asmx_json_dam_to_carhistory.asmx", Arrays.asList("CarHistory_Search"));
        ENDPOINTS.put("/sub_asmx/asmx_json_dam_to_ecal.asmx",
                Arrays.asList("BankUse_Search", "ContractInfo_Ecal_Send", "CarProductInfo_Send"));
        ENDPOINTS.put("/sub_asmx/asmx_json.asmx", Arrays.asList("CarInfo_Search", "CarWonbuDetail_Request_Input",
                "Image_Message_Send", "Image_EMail_Send"));
    }

    final Company company;
    final HttpServer http;
    final FtpServer ftp;

    private StandInServer(int httpPort, int ftpPort, File home) throws Exception {
        try (InputStream data = StandInServer.class.getResourceAsStream("/standin-data.tsv")) {
            company = new Company(data, home);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        for (String path : ENDPOINTS.keySet()) {
            http.createContext(path, this::handle);
        }
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(company.ftpHome.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        ftp = factory.createServer();
        ftp.start();
    }

    public static StandInServer start(int httpPort, int ftpPort, File home) throws Exception {
        return new StandInServer(httpPort, ftpPort, home);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public File ftpHome() {
        return company.ftpHome;
    }

    public File outbox() {
        return company.outbox;
    }

    public void stop() {
        ftp.stop();
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int status = 200;
        String body;
        try {
            Element call = firstElement(soapBody(exchange.getRequestBody()));
            String method = call.getLocalName();
            if (!ENDPOINTS.get(exchange.getHttpContext().getPath()).contains(method)) {
                throw new IllegalArgumentException(method + " is not served at " + exchange.getHttpContext().getPath());
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
            String result = method.startsWith("Procedure_")
                    ? company.procedure(params.get("sQuery"))
                    : company.service(method, params);
            body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
                    + Company.escapeXml(result) + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + Company.escapeXml(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
        }
        byte[] response = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private static Element soapBody(InputStream request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        byte[] bytes = request.readAllBytes();
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
        Element body = (Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0);
        if (body == null) {
            throw new IllegalArgumentException("no SOAP body");
        }
        return body;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    public static void main(String[] args) throws Exception {
        int httpPort = Integer.getInteger("standin.port", 8080);
        int ftpPort = Integer.getInteger("standin.ftp.port", 1189);
        String folder = System.getProperty("standin.home");
        File home = folder != null ? new File(folder) : Files.createTempDirectory("standin").toFile();
        StandInServer server = start(httpPort, ftpPort, home);
        System.out.println("stand-in server: http://127.0.0.1:" + server.httpPort() + "  ftp 127.0.0.1:" + ftpPort
                + "  home " + home.getAbsolutePath());
        System.out.println("point the app at it with -Ddautomall.server=http://127.0.0.1:" + server.httpPort()
                + " -Ddautomall.ftp.host=127.0.0.1 -Ddautomall.ftp.port=" + ftpPort);
        Thread.currentThread().join();
    }
}
