package ru.fenvavo.util.spirelib.command;

import java.io.IOException;

/**
 * Keeps the last command so that it can be executed again when the terminal asks for a repeat.
 */
public class CommandInvoker {

    private Command command;

    public CommandInvoker() {
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public Command getCommand() {
        return command;
    }

    public void execute() {
        if (command == null) {
            return;
        }
        try {
            command.execute();
        } catch (IOException e) {
            command.onError(e);
        }
    }
}
