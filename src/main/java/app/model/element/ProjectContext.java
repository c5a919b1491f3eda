package app.model.element;

/**
 * Контекст проекта с доступом к исполнителю вопросов и менеджеру синхронизации.
 */
public interface ProjectContext extends NamedHolder {

    public app.masterdata.SyncManager getSyncManager();

    /** Члены, которые вызывают экраны. */
    public app.util.Serializer getProjectModel();
}
