// Stand-in switch of the Dorlebex SDK stand-in, set by tests only: how the SDK answers.
package com.dorlebex.sdk.api;

import com.dorlebex.sdk.api.general.DorlebexError;

public final class StandInSwitch {

    public enum Answer { FILL, NO_OFFERS, LOAD_ERROR, INIT_REFUSED }

    static Answer answer = Answer.FILL;

    /** Sets how the SDK answers from now on, and leaves it not initialised. */
    public static void set(Answer newAnswer) {
        answer = newAnswer;
        DorlebexSDK.initialised = false;
    }

    public static Answer answer() {
        return answer;
    }

    /** The error that a load answers with, or null when it fills. */
    public static DorlebexError loadError() {
        if (answer == Answer.NO_OFFERS) {
            return new DorlebexError(1, "No offers");
        }
        return answer == Answer.LOAD_ERROR ? new DorlebexError(2, "Load failed") : null;
    }
}
