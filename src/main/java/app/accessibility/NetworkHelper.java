package app.accessibility;

public class NetworkHelper {
}
