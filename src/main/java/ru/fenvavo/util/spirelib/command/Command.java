package ru.fenvavo.util.spirelib.command;

import java.io.IOException;

import ru.fenvavo.util.spirelib.ConnectionThread;

/**
 * A message sent to the Spire terminal over a ConnectionThread.
 */
public interface Command {

    void execute() throws IOException;

    void setConnectionThread(ConnectionThread connectionThread);

    void onError(Throwable error);
}
