package instagram.objects;

/** One size of an Instagram image: the same height, width and url as a video's. */
public class IGImageResolution extends IGVideoResolution {
}
