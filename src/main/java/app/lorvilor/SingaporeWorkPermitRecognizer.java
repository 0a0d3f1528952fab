/*
 * Configures Microblink recognition for one side of a Singapore work permit and copies the parsed
 * fields into an XCardResult. addScanGroups(isBack) must run first. It appends one ProcessorGroup
 * per enabled field to the shared processorGroups list, builds a classification group around a
 * date parser, adds two image-return groups, wraps them all in a TemplatingClass and attaches that
 * to a DetectorRecognizer for ID1-sized cards. After recognition, populateResult reads the parser
 * fields that addScanGroups created, guarded by the same SingaporeWPConfig flags, so both calls
 * must see the same flag values and the same isBack. Rectangles are fractions of the detected
 * card, given as x, y, width, height.
 */
package app.lorvilor;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.entities.detectors.quad.document.DocumentDetector;
import com.microblink.entities.detectors.quad.document.DocumentSpecification;
import com.microblink.entities.detectors.quad.document.DocumentSpecificationPreset;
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
import com.valvano.reader.Model.ScanConfig.SingaporeWPConfig;
import com.valvano.reader.Model.XCardResult;

import image.BitmapUtils;

import java.util.ArrayList;

/**
 * Holds one parser field per card field. A field stays null unless its add...Group method ran,
 * which is why populateResult reads only the fields whose config flag was true during
 * addScanGroups.
 */
public class SingaporeWorkPermitRecognizer extends BaseCardMapper {


    /**
     * Created in setupDocumentDetector, so getDetectorRecognizer returns null until addScanGroups
     * has run.
     */
    private DetectorRecognizer detectorRecognizer;
    /**
     * Classification group: through ParsedResultValidator, its single date parser decides whether
     * the templating class applies.
     */
    private ProcessorGroup mainGroup;
    private RegexParser documentNumberParser;
    /**
     * Shared by both sides: addBackNameGroup stores the name parser here for whichever side is
     * being built, and populateResult reads it as either the front name or the back name.
     */
    private RegexParser backNameParser;
    /**
     * Like backNameParser, the issued and expiry parsers serve either side; only the rectangle
     * differs.
     */
    private DateParser backIssuedDateParser;
    private DateParser backExpiryDateParser;
    private RegexParser foreignIdentificationParser;
    private DateParser dateOfBirthParser;
    private RegexParser genderParser;
    private RegexParser nationalityParser;
    private RegexParser employerParser;
    private RegexParser sectorParser;
    private RegexParser occupationParser;
    private DateParser applicationDateParser;
    /**
     * Created in createMainGroup over the same box as the issued-date group, and also handed to
     * ParsedResultValidator.
     */
    private DateParser validityDateParser;
    private ImageReturnProcessor frontImageProcessor;
    private ImageReturnProcessor backImageProcessor;
    private TemplatingClass templatingClass;
    /**
     * Only ever appended to. buildTemplatingClass copies it into an array, so groups added after
     * that copy are not part of the templating class. A second addScanGroups call appends its
     * groups after those of the first.
     */
    private ArrayList<ProcessorGroup> processorGroups;
    /**
     * Decides which optional groups are built and read, and supplies the stable-frame count for
     * the detector.
     */
    private SingaporeWPConfig config;

    /**
     * Adds the expiry-date box for the chosen side, read as DDMMYYYY with an empty separator set.
     * On the back the box runs from x 0.652 to 0.652 + 0.180 ≈ 0.831. On the front it runs from
     * 0.472 to about 0.697, lower down at y 0.795.
     */
    private void addBackExpiryGroup(boolean isBack) {
        backExpiryDateParser = new DateParser();
        backExpiryDateParser.setDateFormats(new com.microblink.entities.parsers.date.DateFormat[]{com.microblink.entities.parsers.date.DateFormat.DATE_FORMAT_DDMMYYYY});
        backExpiryDateParser.setDateSeparatorChars(new char[]{});

        ParserGroupProcessor parserGroup = new ParserGroupProcessor(backExpiryDateParser);
        Rectangle rect;
        if(isBack) {
            rect = new Rectangle(0.6516854f, 0.53571427f, 0.17977528f , 0.071428575f);
        }else{
            rect = new Rectangle(0.47191012f, 0.79464287f, 0.2247191f , 0.071428575f);
        }
        processorGroups.add(new ProcessorGroup(rect, new FixedDewarpPolicy(120), parserGroup));
    }


    /**
     * Works like the expiry group but for the issued date. On each side the box is exactly the one
     * createMainGroup uses, so the issued date is read twice: once here and once by
     * validityDateParser.
     */
    private void addBackIssuedGroup(boolean isBack) {
        backIssuedDateParser = new DateParser();
        backIssuedDateParser.setDateFormats(new com.microblink.entities.parsers.date.DateFormat[]{com.microblink.entities.parsers.date.DateFormat.DATE_FORMAT_DDMMYYYY});
        backIssuedDateParser.setDateSeparatorChars(new char[]{});

        ParserGroupProcessor parserGroup = new ParserGroupProcessor(backIssuedDateParser);
        Rectangle rect;
        if(isBack) {
            rect = new Rectangle(0.46067417f, 0.53571427f, 0.17977528f , 0.071428575f);
        }else{
            rect = new Rectangle(0.47191012f, 0.70535713f, 0.2247191f , 0.071428575f);
        }
        processorGroups.add(new ProcessorGroup(rect, new FixedDewarpPolicy(120), parserGroup));
    }

    /**
     * Must run after createMainGroup and after every group is added. The classifier captures
     * validityDateParser, the classification group is mainGroup, and the other groups are a
     * snapshot of processorGroups taken by toArray.
     */
    private void buildTemplatingClass() {
        templatingClass = new TemplatingClass();
        // The classifier receives this templatingClass instance so that classify can tell its own
        // class apart from a restored copy.
        templatingClass.setTemplatingClassifier(new ParsedResultValidator(templatingClass, validityDateParser));
        templatingClass.setClassificationProcessorGroups(mainGroup);
        templatingClass.setNonClassificationProcessorGroups(processorGroups.toArray(new ProcessorGroup[processorGroups.size()]));
    }

    /**
     * Builds the group whose result decides classification: a DDMMYYYY date parser over the
     * issued-date box of the chosen side. On the back, for example, the box spans x 0.461 to about
     * 0.640 and y 0.536 to about 0.607.
     */
    private void createMainGroup(boolean isBack) {
        validityDateParser = new DateParser();
        validityDateParser.setDateFormats(new com.microblink.entities.parsers.date.DateFormat[]{com.microblink.entities.parsers.date.DateFormat.DATE_FORMAT_DDMMYYYY});
        validityDateParser.setDateSeparatorChars(new char[]{});
        ParserGroupProcessor parserGroup = new ParserGroupProcessor(validityDateParser);
        Rectangle rect;
        if(isBack) {
            rect = new Rectangle(0.46067417f, 0.53571427f, 0.17977528f , 0.071428575f);
        }else{
            rect = new Rectangle(0.47191012f, 0.70535713f, 0.2247191f , 0.071428575f);
        }
        mainGroup = new ProcessorGroup(rect, new FixedDewarpPolicy(120), parserGroup);
    }


    /**
     * Front-only application date. The box shares y 0.589 and the height of the document-number
     * box but sits to its right, starting at x 0.472, where the number box ends (0.247 + 0.225 ≈
     * 0.472).
     */
    private void addApplicationDateGroup(){
        applicationDateParser = new DateParser();
        applicationDateParser.setDateFormats(new com.microblink.entities.parsers.date.DateFormat[]{com.microblink.entities.parsers.date.DateFormat.DATE_FORMAT_DDMMYYYY});
        applicationDateParser.setDateSeparatorChars(new char[]{});

        ParserGroupProcessor parserGroup = new ParserGroupProcessor(applicationDateParser);
        Rectangle rect = new Rectangle(0.47191012f, 0.58928573f, 0.2247191f , 0.071428575f);

        processorGroups.add(new ProcessorGroup(rect, new FixedDewarpPolicy(100), parserGroup));
    }

    /**
     * Name box limited to letter characters. The back box starts at the card's left edge (x 0),
     * while the front box starts at x 0.247; the same parser field serves whichever side
     * addScanGroups was called for.
     */
    private void addBackNameGroup(boolean isBack){
        backNameParser = new RegexParser(""); // don't specify any regex
        backNameParser.setUseSieve(true);
        addLetterCharacters((BlinkOCREngineOptions) backNameParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        ParserGroupProcessor parserGroup = new ParserGroupProcessor(backNameParser);
        Rectangle rect;
        if(isBack) {
            rect = new Rectangle(0.0f, 0.16071428f, 0.505618f , 0.071428575f);
        }else{
            rect = new Rectangle(0.24719101f, 0.36607143f, 0.48314607f , 0.05357143f);
        }
        processorGroups.add(new ProcessorGroup(rect, new FixedDewarpPolicy(100), parserGroup));
    }

    /**
     * Back-only; populateResult converts this value with convertPastDate rather than formatDate.
     */
    private void addDateOfBirthGroup(){
        dateOfBirthParser = new DateParser();
        dateOfBirthParser.setDateFormats(new com.microblink.entities.parsers.date.DateFormat[]{com.microblink.entities.parsers.date.DateFormat.DATE_FORMAT_DDMMYYYY});
        dateOfBirthParser.setDateSeparatorChars(new char[]{});

        ParserGroupProcessor parserGroup = new ParserGroupProcessor(dateOfBirthParser);
        Rectangle rect = new Rectangle(0.30337077f, 0.42857143f, 0.17977528f , 0.071428575f);
        processorGroups.add(new ProcessorGroup(rect, new FixedDewarpPolicy(120), parserGroup));
    }

    /**
     * Needs templatingClass to be built already, because it is attached here. The detector uses
     * the ID1 card preset and requires config.getStableFrame() stable detections.
     */
    private void setupDocumentDetector() {
        DocumentDetector detector = new DocumentDetector(DocumentSpecification.fromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD));
        detector.setNumStableDetectionsThreshold(config.getStableFrame());
        detectorRecognizer = new DetectorRecognizer(detector);
        detectorRecognizer.setTemplatingClasses(templatingClass);
        detectorRecognizer.b(false);
    }

    /**
     * Front-only occupation text, letters only, in the column starting at x 0.247. It sits just
     * below the front name box, which ends at y 0.366 + 0.054 ≈ 0.420, while occupation starts at
     * 0.455.
     */
    private void addOccupationGroup(){
        occupationParser = new RegexParser(""); // don't specify any regex
        occupationParser.setUseSieve(true);
        addLetterCharacters((BlinkOCREngineOptions) occupationParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        ParserGroupProcessor parserGroup = new ParserGroupProcessor(occupationParser);
        processorGroups.add(new ProcessorGroup( new Rectangle(0.24719101f, 0.45535713f, 0.48314607f , 0.071428575f), new FixedDewarpPolicy(100), parserGroup));
    }

    /**
     * Front employer line that allows digits, letters and an empty extra-character set. Like the
     * sector group, it uses a fixed dewarp of 220, larger than any other group here.
     */
    private void addEmployerGroup(){
        employerParser = new RegexParser(""); // don't specify any regex
        employerParser.setUseSieve(true);
        addDigitCharacters((BlinkOCREngineOptions) employerParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        addLetterCharacters((BlinkOCREngineOptions) employerParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        addExtraCharacters((BlinkOCREngineOptions) employerParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35, new char[]{});

        ParserGroupProcessor parserGroup = new ParserGroupProcessor(employerParser);
        processorGroups.add(new ProcessorGroup(new Rectangle(0.018691588f, 0.21481481f, 0.5607477f , 0.05185185f), new FixedDewarpPolicy(220), parserGroup));
    }

    /**
     * Always added for the front, whatever the config, because populateResult reads
     * documentNumberParser unconditionally on that side.
     */
    private void addDocumentNumberGroup(){
        documentNumberParser = new RegexParser(""); // don't specify any regex
        documentNumberParser.setUseSieve(true);
        addDigitCharacters((BlinkOCREngineOptions) documentNumberParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        addLetterCharacters((BlinkOCREngineOptions) documentNumberParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        addExtraCharacters((BlinkOCREngineOptions) documentNumberParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35, new char[]{});

        ParserGroupProcessor parserGroup = new ParserGroupProcessor(documentNumberParser);
        processorGroups.add(new ProcessorGroup( new Rectangle(0.24719101f, 0.58928573f, 0.2247191f , 0.071428575f), new FixedDewarpPolicy(150), parserGroup));
    }

    /**
     * Back counterpart of the document number: always added, since populateResult always reads it
     * for the back. It accepts digits and letters.
     */
    private void addForeignIdentificationGroup(){
        foreignIdentificationParser = new RegexParser(""); // don't specify any regex
        foreignIdentificationParser.setUseSieve(true);
        addDigitCharacters((BlinkOCREngineOptions) foreignIdentificationParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        addLetterCharacters((BlinkOCREngineOptions) foreignIdentificationParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        ParserGroupProcessor parserGroup = new ParserGroupProcessor(foreignIdentificationParser);
        processorGroups.add(new ProcessorGroup(new Rectangle(0.30337077f, 0.53571427f, 0.16853933f , 0.071428575f), new FixedDewarpPolicy(120), parserGroup));
    }

    /**
     * Back gender box, letters only, on row y 0.429 between the date-of-birth box and the
     * nationality box. It passes 15 where the other letter groups pass 35.
     */
    private void addGenderGroup(){
        genderParser = new RegexParser("");
        genderParser.setUseSieve(true);
        addLetterCharacters((BlinkOCREngineOptions) genderParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 15);
        ParserGroupProcessor parserGroup = new ParserGroupProcessor(genderParser);
        processorGroups.add(new ProcessorGroup(new Rectangle(0.46067417f, 0.42857143f, 0.17977528f , 0.05357143f), new FixedDewarpPolicy(120), parserGroup));
    }

    /**
     * Adds two image crops whichever side is built. The first is the whole card (0, 0, 1, 1) under
     * a 300 DPI-based policy. The second covers x 0 to 0.247 and y 0.339 to about 0.857 under a
     * 250 DPI-based policy, and getBackImageProcessor returns it.
     */
    private void addImageReturnGroups() {
        frontImageProcessor = new ImageReturnProcessor();
        ProcessorGroup frontImageGroup = new ProcessorGroup(new Rectangle(0f, 0f, 1f, 1f), new DPIBasedDewarpPolicy(300), frontImageProcessor);
        this.processorGroups.add(frontImageGroup);
        backImageProcessor = new ImageReturnProcessor();

        ProcessorGroup backImageGroup = new ProcessorGroup(new Rectangle(0f, 0.3392857f, 0.24719101f , 0.51785713f), new DPIBasedDewarpPolicy(250), backImageProcessor);
        this.processorGroups.add(backImageGroup);
    }



    /**
     * Back nationality box at the right end of the row shared with gender and date of birth,
     * spanning x 0.652 to about 0.843.
     */
    private void addNationalityGroup(){
        nationalityParser = new RegexParser(""); // don't specify any regex
        nationalityParser.setUseSieve(true);
        addLetterCharacters((BlinkOCREngineOptions) nationalityParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 35);
        ParserGroupProcessor parserGroup = new ParserGroupProcessor(nationalityParser);
        processorGroups.add(new ProcessorGroup(new Rectangle(0.6516854f, 0.42857143f, 0.19101124f , 0.05357143f), new FixedDewarpPolicy(120), parserGroup));
    }

    /**
     * Front sector text, letters only. It passes 0 where the other letter groups pass 35, and like
     * the employer group it uses dewarp 220.
     */
    private void addSectorGroup(){
        sectorParser = new RegexParser("");
        sectorParser.setUseSieve(true);
        addLetterCharacters((BlinkOCREngineOptions) sectorParser.getOcrEngineOptions(), new com.microblink.results.ocr.OcrFont[] {com.microblink.results.ocr.OcrFont.OCR_FONT_ANY}, 0);
        ParserGroupProcessor parserGroup = new ParserGroupProcessor(sectorParser);
        processorGroups.add(new ProcessorGroup(new Rectangle(0.11214953f, 0.2888889f, 0.37383178f , 0.05185185f), new FixedDewarpPolicy(220), parserGroup));
    }




    /**
     * Only stores the config and an empty list; nothing is built until addScanGroups runs.
     */
    public SingaporeWorkPermitRecognizer(SingaporeWPConfig config) {
        this.config = config;
        this.processorGroups = new ArrayList<>();
    }

    public DetectorRecognizer getDetectorRecognizer() {
        return detectorRecognizer;
    }


    /**
     * Call after recognition with the same isBack used in addScanGroups. Each optional field is
     * read only when its flag is true, mirroring the guard that created its parser. Text is
     * trimmed, and each date is taken from its original string and rewritten from dd-MM-yyyy to
     * yyyy-MM-dd by BitmapUtils.
     */
    public void populateResult(XCardResult result, boolean isBack){
        if(!isBack) {
            result.mDocumentType = "Singapore Work Permit Document";
            result.mDocumentNumber = documentNumberParser.getResult().toString().trim();
            if(config.isScanFrontName()) {
                // On the front, the name comes from backNameParser, which addBackNameGroup(false)
                // set up over the front-side box.
                result.setFrontName(backNameParser.getResult().toString().trim());
            }
            if(config.isScanFrontDateIssued()) {
                result.mFrontDateIssued = BitmapUtils.formatDate(backIssuedDateParser.getResult().getDate().getOriginalDateString(), "dd-MM-yyyy", "yyyy-MM-dd");
            }
            if(config.isScanFrontDateExpiry()) {
                result.mFrontExpiry = BitmapUtils.formatDate(backExpiryDateParser.getResult().getDate().getOriginalDateString(), "dd-MM-yyyy", "yyyy-MM-dd");
            }
            if(config.isScanEmployer()) {
                result.mEmployerInfo = employerParser.getResult().toString().trim();
            }
            if(config.isScanSector()) {
                result.mSector = sectorParser.getResult().toString().trim();
            }
            if(config.isScanEmploymentOccupation()) {
                result.mEmploymentOccupation = occupationParser.getResult().toString().trim();
            }
            if(config.isScanDateApplication()) {
                result.mDateOfApplication = BitmapUtils.formatDate(applicationDateParser.getResult().getDate().getOriginalDateString(), "dd-MM-yyyy", "yyyy-MM-dd");
            }
        }
        else {
            result.mForeignIdentificationNo = foreignIdentificationParser.getResult().toString().trim();
            if(config.isScanBackName()) {
                result.mBackName = backNameParser.getResult().toString().trim();
            }
            if(config.isScanBackDateIssued()) {
                result.mBackDateIssued = BitmapUtils.formatDate(backIssuedDateParser.getResult().getDate().getOriginalDateString(), "dd-MM-yyyy", "yyyy-MM-dd");
            }
            if(config.isScanBackDateExpiry()) {
                result.mBackExpiry = BitmapUtils.formatDate(backExpiryDateParser.getResult().getDate().getOriginalDateString(), "dd-MM-yyyy", "yyyy-MM-dd");
            }
            if(config.isScanDateOfBirth()) {
                // Birth dates go through convertPastDate, unlike the issued and expiry dates.
                result.mDateOfBirth = BitmapUtils.convertPastDate(dateOfBirthParser.getResult().getDate().getOriginalDateString(), "dd-MM-yyyy", "yyyy-MM-dd");
            }
            if(config.isScanGender()) {
                result.mGender = genderParser.getResult().toString().trim();
            }
            if(config.isScanNationality()) {
                result.mNationality = nationalityParser.getResult().toString().trim();
            }
        }
    }

    /**
     * Order matters. Field groups come first, then createMainGroup and the image groups, then
     * buildTemplatingClass, which snapshots processorGroups, and last setupDocumentDetector, which
     * needs the finished templatingClass.
     */
    public void addScanGroups(boolean isBack){
        if(!isBack) {
            addDocumentNumberGroup();
            if (config.isScanFrontName()) {
                addBackNameGroup(false);
            }
            if (config.isScanFrontDateIssued()) {
                addBackIssuedGroup(false);
            }
            if (config.isScanFrontDateExpiry()) {
                addBackExpiryGroup(false);
            }
            if (config.isScanEmployer()) {
                addEmployerGroup();
            }
            if (config.isScanSector()) {
                addSectorGroup();
            }
            if (config.isScanEmploymentOccupation()) {
                addOccupationGroup();
            }
            if (config.isScanDateApplication()) {
                addApplicationDateGroup();
            }
        }else{
            addForeignIdentificationGroup();
            if(config.isScanBackName()) {
                addBackNameGroup(true);
            }
            if(config.isScanBackDateIssued()) {
                addBackIssuedGroup(true);
            }
            if(config.isScanBackDateExpiry()) {
                addBackExpiryGroup(true);
            }
            if(config.isScanDateOfBirth()) {
                addDateOfBirthGroup();
            }
            if(config.isScanGender()) {
                addGenderGroup();
            }
            if(config.isScanNationality()) {
                addNationalityGroup();
            }
        }
        // Built for the same side, so its date box matches that side's issued-date box.
        createMainGroup(isBack);
        addImageReturnGroups();

        buildTemplatingClass();
        setupDocumentDetector();
    }

    /**
     * Null until addScanGroups has run; returns the whole-card crop processor.
     */
    public ImageReturnProcessor getFrontImageProcessor() {
        return this.frontImageProcessor;
    }

    /**
     * Null until addScanGroups has run; returns the processor for the left-side crop.
     */
    public ImageReturnProcessor getBackImageProcessor() {
        return this.backImageProcessor;
    }

    // Accepts the templating class when the main date field parsed successfully.
    private static final class ParsedResultValidator implements TemplatingClassifier {
        /**
         * Set only by the direct constructor. After restoring from a Parcel it is null, and
         * classify then uses parcelledLookup.
         */
        private TemplatingClass templatingClass;
        private DateParser dateParser;

        ParsedResultValidator(TemplatingClass templatingClass, DateParser dateParser) {
            this.templatingClass = templatingClass;
            this.dateParser = dateParser;
        }

        /**
         * Returns true only when the chosen date parser's result state is Valid. For the class it
         * was built with, it checks the held parser directly. For any other instance, such as a
         * copy rebuilt from a Parcel, it asks parcelledLookup for the parser belonging to that
         * class.
         */
        @Override
        public boolean classify(TemplatingClass templatingClass) {
            DateParser parserToCheck;
            if (this.templatingClass == templatingClass) {
                parserToCheck = this.dateParser;
            } else {
                parserToCheck = (DateParser) this.parcelledLookup.getParser(templatingClass);
            }

            return parserToCheck.getResult().getResultState() == Parser.Result.State.Valid;
        }

        /**
         * Part of Parcelable; 0 reports no special contents such as file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Packs the parser and its templating class into a ParserParcelization, so that a restored
         * validator can find the matching parser inside the restored class.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            final com.microblink.entities.recognizers.templating.ParserParcelization lookup = new com.microblink.entities.recognizers.templating.ParserParcelization(dateParser, templatingClass);

            lookup.writeToParcel(dest, flags);
        }

        /**
         * Required by Parcelable to rebuild validators through the Parcel constructor.
         */
        public static final Parcelable.Creator<ParsedResultValidator> CREATOR = new Parcelable.Creator<ParsedResultValidator>() {
            public ParsedResultValidator createFromParcel(Parcel in) {
                return new ParsedResultValidator(in);
            }

            public ParsedResultValidator[] newArray(int size) {
                return new ParsedResultValidator[size];
            }
        };

        /**
         * Filled only by the Parcel constructor.
         */
        private com.microblink.entities.recognizers.templating.ParserParcelization parcelledLookup;

        /**
         * Reads back what writeToParcel wrote; the direct fields stay null.
         */
        ParsedResultValidator(Parcel in) {
            parcelledLookup = com.microblink.entities.recognizers.templating.ParserParcelization.CREATOR.createFromParcel(in);
        }
    }
}
