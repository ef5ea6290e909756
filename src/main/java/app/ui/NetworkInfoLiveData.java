package app.ui;

/**
 * The events source that EventWork publishes, under the name that the main screen observes it by.
 */
public class NetworkInfoLiveData extends SingletonLiveData {
}
