package app.model.element;

/**
 * Контекст проекта с доступом к исполнителю вопросов и менеджеру синхронизации.
 */
public interface ProjectContext extends NamedHolder {

    /**
     * The context only exposes these services and has no setters for them.
     */
    public app.variables.MelQuestionRunner getQuestionRunner();

    public app.masterdata.SyncManager getSyncManager();
}
