package ai.belmetor.library.internal.dataretention.files.logs;

import ai.belmetor.library.internal.dataretention.files.RetentionFilter;

public class LogRetentionFilter implements RetentionFilter {
}
