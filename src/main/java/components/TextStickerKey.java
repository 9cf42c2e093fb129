package components;

/** The class under which the app registers its text sticker objects with the state handler. */
public class TextStickerKey {
}
