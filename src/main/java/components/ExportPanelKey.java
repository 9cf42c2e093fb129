package components;

/** The class under which the app registers its export panel objects with the state handler. */
public class ExportPanelKey {
}
