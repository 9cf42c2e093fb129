package components;

/** The calls table of {@link TextStickerKey}: like {@link ExportPanelHandler}, no state events. */
public class TextStickerHandler extends ExportPanelHandler {
}
