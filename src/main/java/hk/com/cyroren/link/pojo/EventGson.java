package hk.com.cyroren.link.pojo;

/**
 * An event (a Promotion) handed to the event detail screen as Gson text.
 */
public class EventGson extends Promotion {
}
