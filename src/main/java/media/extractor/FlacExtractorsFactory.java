package media.extractor;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;

/** An {@link ExtractorsFactory} that provides the extractors created by {@link FlacExtractor}. */
public final class FlacExtractorsFactory implements ExtractorsFactory {

    @Override
    public Extractor[] createExtractors() {
        return FlacExtractor.FACTORY.createExtractors();
    }

}
