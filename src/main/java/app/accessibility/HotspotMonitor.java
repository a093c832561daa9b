package app.accessibility;

public class HotspotMonitor {
}
