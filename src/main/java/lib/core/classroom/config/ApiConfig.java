/*
 * Reads the backend.url system property once at class load, falling back to a local default.
 */
package lib.core.classroom.config;

public class ApiConfig {
    /** The backend's base URL, the one setting every URL builder and RequestFactory read. */
    public static String baseUrl = System.getProperty("backend.url", "http://localhost:8080/");
}
