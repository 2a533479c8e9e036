/*
 * Base for operations that run on one named study: it declares a required study name and optional
 * comments, and resolves the name to the stored study.
 */
package expander.operations;

import expander.ds.MainData;
import expander.ds.PreprocGEData;

public abstract class StudyOp extends ExpanderOp {

    public final static String STUDY_NAME = "study name";
    public final static String COMMENTS = "Comments";

    protected PreprocGEData study;

    public StudyOp(MainData inData, boolean inUsedSeperateThread) {
        super(inData, inUsedSeperateThread);
    }

    protected void defineInputConstraints() {
        input.setStringParam(STUDY_NAME, 1, 100, true);
        input.setStringParam(COMMENTS, 1, 1000, false);
    }

    protected boolean extractInput() {
        // Subclasses call this first and stop on false; study is assigned only when every check
        // here passes.
        if (!input.isInputReady()) {
            return false;
        }

        String studyName = input.getStrVal(STUDY_NAME);
        if (studyName == null) {
            return false;
        }

        study = store.getStudy(studyName);
        if (study == null) {
            return false;
        }

        return true;
    }
}
