package app.controller.event;

/**
 * A changed value of the option with this id, as the options screen sends it (event 244).
 */
public class OptionValueChangeData {

    public final int id;
    public final Object value;

    public OptionValueChangeData(int id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return "OptionValueChangeData [id=" + id + ", value=" + value + "]";
    }
}
