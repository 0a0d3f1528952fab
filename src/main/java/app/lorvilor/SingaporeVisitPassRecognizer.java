/*
 * Builds a Microblink templating pipeline for one side of a Singapore visit pass and later reads
 * its parsers back into an XCardResult. Each add*Group method creates a parser or image processor,
 * stores it in a field, and appends a ProcessorGroup to groups. buildTemplating then combines
 * those groups with the main classification group, and buildDetector wraps the template in a
 * DetectorRecognizer. The expected order is constructor, buildPipeline(side), recognition through
 * getDetectorRecognizer, then fillResult with the same side, because fillResult reads exactly the
 * parser fields that buildPipeline created for that side and those config flags.
 */
package app.lorvilor;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.entities.detectors.quad.document.DocumentDetector;
import com.microblink.entities.detectors.quad.document.DocumentSpecification;
import com.microblink.entities.ocrengine.legacy.BlinkOCREngineOptions;
import com.microblink.entities.parsers.Parser;
import com.microblink.entities.parsers.date.DateParser;
import com.microblink.entities.parsers.regex.RegexParser;
import com.microblink.entities.processors.imageReturn.ImageReturnProcessor;
import com.microblink.entities.processors.parserGroup.ParserGroupProcessor;
import com.microblink.entities.recognizers.detector.DetectorRecognizer;
import com.microblink.entities.recognizers.templating.ProcessorGroup;
import com.microblink.entities.recognizers.templating.TemplatingClass;
import com.microblink.entities.recognizers.templating.TemplatingClassifier;
import com.microblink.entities.recognizers.templating.dewarpPolicies.DPIBasedDewarpPolicy;
import com.microblink.entities.recognizers.templating.dewarpPolicies.FixedDewarpPolicy;
import com.microblink.geometry.Rectangle;
import com.valvano.reader.Model.ScanConfig.SingaporeVPConfig;
import com.valvano.reader.Model.XCardResult;
import image.BitmapUtils;

import java.util.ArrayList;

public class SingaporeVisitPassRecognizer extends BaseCardMapper {

    /**
     * Parser of the classification group; ParserTemplateLink checks its result state to decide
     * whether the template matches.
     */
    private RegexParser mainParser;
    /**
     * Set by buildPipeline from configureMainGroup and given to the template as its only
     * classification group.
     */
    private ProcessorGroup mainGroup;
    /**
     * The field parsers stay null unless buildPipeline created their groups, which is why
     * fillResult guards each read with the same config flag that guarded its creation.
     */
    private DateParser expiryParser;
    private DateParser dateIssuedParser;
    private DateParser dateOfBirthParser;
    private RegexParser backNumberParser;
    private RegexParser nameParser;
    private RegexParser genderParser;
    private RegexParser nationalityParser;
    private DetectorRecognizer detectorRecognizer;
    private TemplatingClass templating;
    /**
     * Both image processors are created on every build, whichever side it is for, and are exposed
     * through the getters below.
     */
    private ImageReturnProcessor backImageProcessor;
    private ImageReturnProcessor frontImageProcessor;


    /**
     * Supplies the scan flags and the stable-frame count, and is read both when building and when
     * filling, so its flags have to agree between the two calls.
     */
    SingaporeVPConfig config;
    /**
     * Non-classification groups in insertion order. The list is never cleared, so a second
     * buildPipeline call appends to the groups of the first.
     */
    private ArrayList<ProcessorGroup> groups;

    public SingaporeVisitPassRecognizer(SingaporeVPConfig config) {
        this.config = config;
        this.groups = new ArrayList<>();
    }


    /**
     * Builds the classification group: a sieve regex parser allowed digits and letters in any
     * font, over one rectangle for the back and another for the front. It overwrites the
     * mainParser field, which buildTemplating later hands to the classifier. The group is returned
     * rather than stored, because the local mainGroup shadows the field.
     */
    private ProcessorGroup configureMainGroup(boolean isBack){
        mainParser = new RegexParser("");
        mainParser.setUseSieve(true);
        addDigitCharacters((BlinkOCREngineOptions) mainParser.getOcrEngineOptions(),
                new com.microblink.results.ocr.OcrFont[]{com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 0);

        addLetterCharacters((BlinkOCREngineOptions) mainParser.getOcrEngineOptions(),
                new com.microblink.results.ocr.OcrFont[]{com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 0);
        ParserGroupProcessor parserMainGroupProcessor = new ParserGroupProcessor(mainParser);

       ProcessorGroup mainGroup =  isBack? new ProcessorGroup(new Rectangle(0.4f, 0.29310346f, 0.33333334f,
               0.0862069f), new FixedDewarpPolicy(120), parserMainGroupProcessor)
               : new ProcessorGroup(new Rectangle(0.0f, 0.0f,
               0.5f, 0.25f), new FixedDewarpPolicy(120), parserMainGroupProcessor);
       return mainGroup;
    }
    /**
     * Uses the same parser setup and per-side rectangle as the main group but with its own parser,
     * so the document number is read by a non-classification group. This group is added on both
     * sides and feeds backNumberParser.
     */
    private void addBackNumberGroup(boolean isBack){
        backNumberParser = new RegexParser("");
        backNumberParser.setUseSieve(true);
        addDigitCharacters((BlinkOCREngineOptions) backNumberParser.getOcrEngineOptions(),
                new com.microblink.results.ocr.OcrFont[]{com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 0);

        addLetterCharacters((BlinkOCREngineOptions) backNumberParser.getOcrEngineOptions(),
                new com.microblink.results.ocr.OcrFont[]{com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 0);

        ParserGroupProcessor  backNumberProcessor = new ParserGroupProcessor(backNumberParser);

        ProcessorGroup group = isBack? new ProcessorGroup(new Rectangle(0.4f, 0.29310346f, 0.33333334f,
                0.0862069f), new FixedDewarpPolicy(120), backNumberProcessor)
                : new ProcessorGroup(new Rectangle(0.0f, 0.0f,
                0.5f, 0.25f), new FixedDewarpPolicy(120), backNumberProcessor);
        groups.add(group);
    }

    /**
     * Must run after mainParser, mainGroup and all groups are set, since groups is copied into an
     * array here and groups added later never reach the template.
     */
    private void buildTemplating(){
        this.templating = new TemplatingClass();
        this.templating.setTemplatingClassifier(new ParserTemplateLink(this.templating, this.mainParser));
        this.templating.setClassificationProcessorGroups(this.mainGroup);
        this.templating.setNonClassificationProcessorGroups(this.groups.toArray(new ProcessorGroup[this.groups.size()]));
    }
    /**
     * The three date groups share one setup: a DateParser restricted to day-month-year over a
     * fixed rectangle. Expiry and issue date are added only for the back side, and birth date only
     * for the front.
     */
    private void addExpiryGroup(){
        this.expiryParser = new DateParser();
        expiryParser.setDateFormats(new com.microblink.entities.parsers.date.DateFormat[]{com.microblink.entities.parsers.date.DateFormat.DATE_FORMAT_DDMMYYYY});
        expiryParser.setDateSeparatorChars(new char[]{});
        ParserGroupProcessor expiryParserGroupProcessor = new ParserGroupProcessor(expiryParser);

        ProcessorGroup expiryGroup = new ProcessorGroup(new Rectangle(0.5f, 0.65f, 0.2f, 0.05f),
                new FixedDewarpPolicy(120), expiryParserGroupProcessor);
        this.groups.add(expiryGroup);
    }
    private void addDateIssuedGroup(){
        this.dateIssuedParser = new DateParser();
        dateIssuedParser.setDateFormats(new com.microblink.entities.parsers.date.DateFormat[]{com.microblink.entities.parsers.date.DateFormat.DATE_FORMAT_DDMMYYYY});
        dateIssuedParser.setDateSeparatorChars(new char[]{});
        ParserGroupProcessor expiryParserGroupProcessor = new ParserGroupProcessor(dateIssuedParser);

        ProcessorGroup dateIssuedGroup = new ProcessorGroup(new Rectangle(0.33f, 0.65f, 0.2f, 0.05f),
                new FixedDewarpPolicy(120), expiryParserGroupProcessor);
        groups.add(dateIssuedGroup);
    }
    private void addDateOfBirthGroup(){
        this.dateOfBirthParser = new DateParser();
        dateOfBirthParser.setDateFormats(new com.microblink.entities.parsers.date.DateFormat[]{com.microblink.entities.parsers.date.DateFormat.DATE_FORMAT_DDMMYYYY});
        dateOfBirthParser.setDateSeparatorChars(new char[]{});
        ParserGroupProcessor expiryParserGroupProcessor = new ParserGroupProcessor(dateOfBirthParser);

        ProcessorGroup dobGroup = new ProcessorGroup(new Rectangle(0.33f, 0.6f, 0.2f, 0.05f),
                new FixedDewarpPolicy(120), expiryParserGroupProcessor);
        groups.add(dobGroup);
    }
    /**
     * Detects ID1-sized cards from a preset specification and waits for the config's stable-frame
     * count of consistent detections; the templating class must already exist because it is
     * attached here.
     */
    private void buildDetector(){
        DocumentDetector documentDetector = new DocumentDetector(DocumentSpecification.fromPreset(com.microblink.entities.detectors.quad.document.DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD));
        documentDetector.setNumStableDetectionsThreshold(this.config.getStableFrame());
        detectorRecognizer = new DetectorRecognizer(documentDetector);
        detectorRecognizer.setTemplatingClasses(this.templating);
        detectorRecognizer.b(false);
    }
    /**
     * The gender, name and nationality parsers allow letters only, unlike the main and number
     * parsers, which also allow digits.
     */
    private void addGenderGroup(){
        this.genderParser = new RegexParser("");
        this.genderParser.setUseSieve(true);

        addLetterCharacters((BlinkOCREngineOptions) this.genderParser.getOcrEngineOptions(),
                new com.microblink.results.ocr.OcrFont[]{com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 15);
        ParserGroupProcessor genderProcessor = new ParserGroupProcessor(genderParser);
        ProcessorGroup genderGroup = new ProcessorGroup(new Rectangle(0.525f, 0.6f, 0.075f, 0.05f),
                new FixedDewarpPolicy(100), genderProcessor);
        groups.add(genderGroup);
    }
    /**
     * The first group spans the whole card for frontImageProcessor; the second covers a smaller
     * region for backImageProcessor. Both are added whichever side is being built.
     */
    private void addImageGroups(){
        frontImageProcessor = new ImageReturnProcessor();
        ProcessorGroup fronImgGroup = new ProcessorGroup(new Rectangle(0.0f, 0.0f, 1f, 1f),
                new DPIBasedDewarpPolicy(300), frontImageProcessor);
        groups.add(fronImgGroup);

        this.backImageProcessor = new ImageReturnProcessor();

        ProcessorGroup backSigGroup     =   new ProcessorGroup(new      Rectangle(0.04494382f, 0.20535715f, 0.28089887f, 0.58928573f),
                new     DPIBasedDewarpPolicy(250),  backImageProcessor); groups.add(backSigGroup);
    }
    private void addNameGroup(){
        nameParser = new RegexParser("");
        nameParser.setUseSieve(true);

        addLetterCharacters((BlinkOCREngineOptions) nameParser.getOcrEngineOptions(),
                new com.microblink.results.ocr.OcrFont[]{com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        ParserGroupProcessor nameParserGroupProcessor = new ParserGroupProcessor(nameParser);

        ProcessorGroup nameGroup = new ProcessorGroup(new Rectangle(0.33f, 0.32f, 0.6f, 0.2f),
                new FixedDewarpPolicy(120), nameParserGroupProcessor);
        groups.add(nameGroup);
    }
    private void addNationalityGroup(){
        nationalityParser = new RegexParser("");
        nationalityParser.setUseSieve(true);
        addLetterCharacters((BlinkOCREngineOptions) nationalityParser.getOcrEngineOptions(),
                new com.microblink.results.ocr.OcrFont[]{com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        ParserGroupProcessor nationalityParserGroupProcessor = new ParserGroupProcessor(nationalityParser);
        ProcessorGroup nationalityGroup = new ProcessorGroup(new Rectangle(0.33f, 0.7f, 0.2f, 0.05f),
                new FixedDewarpPolicy(120), nationalityParserGroupProcessor);
        groups.add(nationalityGroup);
    }

    /**
     * Null until buildPipeline has run.
     */
    public DetectorRecognizer getDetectorRecognizer() {
        return detectorRecognizer;
    }



    /**
     * Reads parser results after recognition. isBackSide and config must match the preceding
     * buildPipeline call, because the parser of a group that was not built is still null and
     * reading it throws NullPointerException. Both sides take the document number from
     * backNumberParser, which buildPipeline builds on every call.
     */
    public void fillResult(XCardResult cardResult, boolean isBackSide){
        if(isBackSide){
            cardResult.mBackDocumentNumber = backNumberParser.getResult().toString().trim();
            if(config.isScanDateIssued()) {
                // Issue and expiry dates go through formatDate with the patterns dd-MM-yyyy and
                // yyyy-MM-dd; the front birth date uses convertPastDate with the same patterns.
                cardResult.mBackDateIssued = BitmapUtils.formatDate(dateIssuedParser.getResult().getDate().getOriginalDateString(),
                        "dd-MM-yyyy", "yyyy-MM-dd");
            }
            if(config.isScanDateExpiry()) {
                cardResult.mBackExpiry = BitmapUtils.formatDate(expiryParser.getResult().getDate().getOriginalDateString(),
                        "dd-MM-yyyy", "yyyy-MM-dd");
            }
        }else{
            cardResult.mDocumentType = "Singapore Visit Pass Document";
            cardResult.mDocumentNumber =  backNumberParser.getResult().toString().trim();
            if(config.isScanName()) cardResult.setFrontName(nameParser.getResult().toString().trim());
            if(config.isScanDateOfBirth()) {
                cardResult.mDateOfBirth = BitmapUtils.convertPastDate(dateOfBirthParser.getResult().getDate().getOriginalDateString(),
                        "dd-MM-yyyy", "yyyy-MM-dd");
            }
            if(config.isScanGender()) cardResult.mGender = genderParser.getResult().toString().trim();
            if(config.isScanNationality()) cardResult.mNationality = nationalityParser.getResult().toString().trim();
        }
    }

    /**
     * Order matters: side-specific groups go into groups first, then the main and image groups are
     * built. After that, buildTemplating copies the list and buildDetector attaches the finished
     * template. Building the template before the add* calls would leave those groups out of
     * recognition.
     */
    public void buildPipeline(boolean isBackSide) {
        addBackNumberGroup(isBackSide);
        SingaporeVPConfig config = this.config;
        if(isBackSide) {
            if (config.isScanDateIssued()) addDateIssuedGroup();
            if (this.config.isScanDateExpiry()) addExpiryGroup();
        }else{
            if(config.isScanName()) addNameGroup();
            if(this.config.isScanDateOfBirth()) addDateOfBirthGroup();
            if(this.config.isScanGender()) addGenderGroup();
            if(this.config.isScanNationality()) addNationalityGroup();
        }
        mainGroup = configureMainGroup(isBackSide);
        addImageGroups();
        buildTemplating();
        buildDetector();

    }

    public ImageReturnProcessor getFrontImageProcessor() {
        return frontImageProcessor;
    }
    public ImageReturnProcessor getBackImageProcessor() {
        return backImageProcessor;
    }

    // Matches the template class when the main parser yields a valid result.
    private static final class ParserTemplateLink implements TemplatingClassifier {
        /**
         * Set only by the Parcel constructor; an instance made by the other constructor has parser
         * and templating instead and leaves this null.
         */
        private com.microblink.entities.recognizers.templating.ParserParcelization parcelLink;
        /**
         * Required by Parcelable so that a classifier sent through a Parcel can be rebuilt through
         * the Parcel constructor.
         */
        public static final Parcelable.Creator<ParserTemplateLink> CREATOR = new Parcelable.Creator<ParserTemplateLink>() {
            @Override
            public ParserTemplateLink createFromParcel(Parcel in) {
                return new ParserTemplateLink(in);
            }

            @Override
            public ParserTemplateLink[] newArray(int size) {
                return new ParserTemplateLink[size];
            }
        };

        private RegexParser parser;
        private TemplatingClass templating;

        ParserTemplateLink(Parcel in) {
            this.parcelLink = com.microblink.entities.recognizers.templating.ParserParcelization.CREATOR.createFromParcel(in);
        }
        ParserTemplateLink(TemplatingClass templating, RegexParser parser) {
            this.templating = templating;
            this.parser = parser;
        }

        /**
         * An instance built in memory uses its own parser when asked about the template it was
         * created with. An instance rebuilt from a Parcel has no templating reference, so it asks
         * parcelLink for the parser belonging to the given template. The class matches only when
         * that parser's result state is Valid.
         */
        @Override
        public boolean classify(TemplatingClass templating) {
            RegexParser parserToUse = null;
            if(this.templating == templating) {
                parserToUse = parser;
            } else {
                parserToUse = (RegexParser) this.parcelLink.getParser(templating);
            }
            return parserToUse.getResult().getResultState() == Parser.Result.State.Valid;
        }

        /**
         * Returns 0 because no file descriptors are written to the Parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the parser and template through ParserParcelization, the same type that the
         * Parcel constructor reads back through its CREATOR, so writing and reading stay
         * symmetric.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            (new com.microblink.entities.recognizers.templating.ParserParcelization(this.parser, this.templating)).writeToParcel(dest, flags);
        }
    }
}
