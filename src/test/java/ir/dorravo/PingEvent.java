package ir.dorravo;

import ir.dorravo.internal.messaging.message.SystemEvent;

/** An event of a module, for the courier test. */
public class PingEvent extends SystemEvent {
    final String note;

    PingEvent(String note) {
        super("ping");
        this.note = note;
    }
}
