package unnamed;

import java.util.Objects;

/**
 * Factory class to create different kinds of bug reporting presenters according to the request that
 * initiated the report.
 */
public final class ReportingPresenterFactory implements RequestFactory {
    private final ConsentRepository dependencies;

    /**
     * Creates a new instance of the Bug Reporting presenter factory using the passed in
     * dependencies.
     *
     * @param dependencies The dependencies holder for Bug Reporting
     */
    public ReportingPresenterFactory(ConsentRepository dependencies) {
        Objects.requireNonNull(dependencies);
        this.dependencies = dependencies;
    }

    @Override
    public ReportingPresenter create(ReportRequest request) {
        // The request must be non-null. Types are checked in this order, and each matching
        // presenter gets the same dependencies.
        Objects.requireNonNull(request);
        if (request instanceof ai.belmetor.bug.view.reporting.askquestion.a) {
            return new AskQuestionPresenter(request, dependencies);
        } else if (request instanceof ai.belmetor.bug.view.reporting.bugreporting.a) {
            return new BugReportingPresenter(request, dependencies);
        } else if (request instanceof ai.belmetor.bug.view.reporting.feedback.a) {
            return new FeedbackPresenter(request, dependencies);
        } else if (request instanceof ai.belmetor.bug.view.reporting.frustratingexperience.a) {
            return new FrustratingExperiencePresenter(request, dependencies);
        }

        // Any other request type yields null, so callers must handle a missing presenter.
        return null;
    }
}
