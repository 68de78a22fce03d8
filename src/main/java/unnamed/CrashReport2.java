package unnamed;

import android.content.Context;

import java.io.File;

/** Encapsulates a crash report */
public interface CrashReport2 {
  /** @return the type of crash for this report */
  CrashType getType();
  /** @return the metadata attached to this report */
  CrashMetadata getMetadata();
  /** @return the file for this report */
  File fileFor(Context inContext);
  /** Defines recognized crash types */
  public enum CrashType {
    FatalCrash,
    /** Non-fatal crash type */
    NonFatalCrash,
    /** ANR crash type */
    ANR,
    /** Background ANR crash type */
    BG_ANR,
    Termination,
    /** NDK crash */
    NDKCrash,
    /** Fatal hang */
    FatalHang;
    /** @return all recognized crash types */
    public static final CrashType[] all() {
      // Builds a new array on each call. New constants must be added here too, in declaration
      // order.
      return new CrashType[] {
        FatalCrash,
        NonFatalCrash,
        ANR,
        BG_ANR,
        Termination,
        NDKCrash,
        FatalHang
      };
    }
  }
}
